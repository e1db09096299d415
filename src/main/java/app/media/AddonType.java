package app.media;

/**
 * AddonActionTask switches on ordinal, so DOWNLOADER must stay 0 and OFFLINE_AI 1.
 */
public enum AddonType {
    DOWNLOADER("Link downloader", 29),
    OFFLINE_AI("Offline AI vocals", 64);
    
    public final int code;
    public final String label;
    // The download size in MB shown on the add-on card; the same number as code.
    public final int sizeMb;

    private AddonType(String label, int sizeMb) {
        this.label = label;
        this.code = sizeMb;
        this.sizeMb = sizeMb;
    }
}
