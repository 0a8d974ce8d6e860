package com.tapjoy;

/**
 * Stand-in for Tapjoy's placement: its content loads (on the main thread) once Tapjoy is
 * connected and shows on the shared ad page. A placement is set up as rewarded, as on Tapjoy's
 * side, by its name: one that names a video or an offer wall; its content played to its end earns
 * {@link Tapjoy#COINS_PER_CONTENT} coins of the balance.
 */
public class TJPlacement {

    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private boolean ready;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void setVideoListener(TJPlacementVideoListener listener) {
        videoListener = listener;
    }

    public void requestContent() {
        // Any non-empty name fills once connected, without the request to Tapjoy's servers, which
        // decide fill per placement.
        boolean fills = Tapjoy.isConnected() && name != null && !name.isEmpty();
        standin.AdPage.load(fills, () -> {
            ready = true;
            listener.onRequestSuccess(this);
            listener.onContentReady(this);
        }, () -> listener.onRequestFailure(this, new TJError(204, "no content for " + name)));
    }

    public boolean isContentReady() {
        return ready;
    }

    public boolean isContentAvailable() {
        return ready;
    }

    public void showContent() {
        if (!ready) {
            return;
        }
        ready = false;
        standin.AdPage.open(Tapjoy.context, standin.AdPage.class, new standin.AdPage.Events() {
            @Override
            public void onShown() {
                listener.onContentShow(TJPlacement.this);
                if (videoListener != null) {
                    videoListener.onVideoStart(TJPlacement.this);
                }
            }

            @Override
            public void onClicked() {
            }

            @Override
            public void onCompleted() {
                // Coins go to a balance kept in this process, where Tapjoy keeps the balance on
                // its servers.
                Tapjoy.balance += Tapjoy.COINS_PER_CONTENT;
                if (videoListener != null) {
                    videoListener.onVideoComplete(TJPlacement.this);
                }
            }

            @Override
            public void onClosed() {
                listener.onContentDismiss(TJPlacement.this);
            }

            @Override
            public boolean rewarded() {
                return name.matches("(?i).*(video|offer|wall).*");
            }
        });
    }
}
