/*
 * Holds the game level configuration read from the online JSON parameter
 * "game_level_config_android", which maps game names to package names. getInfo returns null when
 * loading or parsing throws, and findPackage scans the entries for a name match.
 */
package com.ixtafen.tj.brain.info;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import ads.SdkManager;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@Keep
public class GameMsgInfo {

    @Keep
    public boolean isOpen = false;
    @Keep
    @SerializedName("data")
    public List<Data> dataList = new ArrayList<>();

    @Nullable
    public static GameMsgInfo getInfo(){
        try {
            return SdkManager.OnlineParams.instance.getJsonParam("game_level_config_android", GameMsgInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 根据名字查找包名
     *
     * @param name 名字
     * @return 包名
     */
    @Nullable
    public String findPackage(@Nullable String name) {
        if (name == null) {
            return null;
        }
        // Linear scan in list order; with duplicate names the first entry wins, and null comes
        // back when none matches.
        for (Data data : dataList) {
            if (name.equals(data.name)) {
                return data.packageName;
            }
        }
        return null;
    }

    @Keep
    public class Data {
        @Keep
        public String name;
        @SerializedName("package")
        @Keep
        public String packageName;
        @Keep
        public int level;
    }
}
