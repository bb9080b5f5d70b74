package app.ads;

public final class PlayerWarmup {
    // Referencing the field forces the library class to initialize.
    static {
        com.applovin.exoplayer2.d.h.a reference = com.applovin.exoplayer2.d.h.a.tk;
    }

    public static void warmUp() {
    }
}
