// Stand-in for a video player view (a renderer, not served here): the player's callback.
package com.halilibo.bettervideoplayer;

public interface a_2 {
    void a(BetterVideoPlayer player);

    void a(boolean playing);

    void b(BetterVideoPlayer player);

    void c(BetterVideoPlayer player);

    void a(BetterVideoPlayer player, boolean toolbarsVisible);

    void d(BetterVideoPlayer player);

    void e(BetterVideoPlayer player);

    void f(BetterVideoPlayer player);

    void a(BetterVideoPlayer player, Exception exception);

    void a(int progressMs);

    void a(int progressMs, BetterVideoPlayer player);
}
