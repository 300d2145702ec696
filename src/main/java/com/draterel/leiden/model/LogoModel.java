package com.draterel.leiden.model;

/**
 * A logo of the server: its name and its picture path on the server.
 */
public class LogoModel {
    private String logoName;
    private String logoPath;

    public LogoModel(String logoName, String logoPath) {
        this.logoName = logoName;
        this.logoPath = logoPath;
    }

    public String getLogoName() {
        return logoName;
    }

    public String getLogoPath() {
        return logoPath;
    }
}
