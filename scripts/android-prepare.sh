#!/usr/bin/env bash
# Build steps Maven has no plugin for, run in generate-sources after the AARs are copied:
# the AARs' classes into target/classes (on the compile and test class paths), R (among the
# built sources) and the resource package from Debian's aapt, Robolectric's test_config.properties, and the Unity-side native library stand-in built with gcc.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$root/target
aars=$target/aars

mkdir -p "$target/classes"
packages=(com.duoku.single com.naodongdashi.jie.bd com.ixtafen.nativead com.ew.sdk)
res=(-S "$root/src/main/res")
for file in "$aars"/*.aar; do
  aar=${file%.aar}
  rm -rf "$aar" && mkdir -p "$aar" && unzip -oq "$file" -d "$aar"

  if [ -f "$aar/classes.jar" ]; then
    (cd "$target/classes" && unzip -oq "$aar/classes.jar")
  fi
  if [ -d "$aar/res" ]; then
    res+=(-S "$aar/res")
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done

extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/build-src" -F "$target/resources.ap_" --extra-packages "$extra"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.ixtafen.tj.brain
PROPS

java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$target/native"
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
  "$root/stubs/native/unity_agent.c" -o "$target/native/libunity-agent.so"
