// Stand-in for MagicWindow SDK: no deep-link service here; init only keeps the configuration.
package cn.magicwindow;

public class MagicWindowSDK {
    private static MWConfiguration sConfiguration;

    public static void initSDK(MWConfiguration configuration) {
        sConfiguration = configuration;
    }
}
