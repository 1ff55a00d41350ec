package com.ixmevex.animatedwidgets.todayweatherwidget.updaters;

/**
 * Implements the atmosphere images available for the today weather widget.
 */
public enum AtmosphereImage {
    MIST("mist"),
    SMOKE("smoke"),
    HAZE("haze"),
    SAND_DUST_SWIRL("sand_dust_swirl");

    private final String imageName;
    /**
     * Stored without extension; toImageName adds it.
     */
    private AtmosphereImage(final String imageName){
        this.imageName = imageName;
    }

    /**
     * Appends the extension, e.g. SAND_DUST_SWIRL gives "sand_dust_swirl.png".
     */
    public final String toImageName(){
        return this.imageName + ".png";
    }
}
