/*
 * Holds twelve integer printer settings and turns them into the printer's command text and back.
 * getAppCMD writes them in a fixed key order, getCMD wraps that as one SETDEF line, and analysis
 * parses either form, updates the fields and then notifies the registered listeners. equals and
 * hashCode compare that text, so two models are equal exactly when all twelve values match;
 * listeners play no part in either.
 */
package com.velnetec.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The printer's settings. As text they are KEY=value pairs joined by commas (getAppCMD), the
 * same list the printer answers to GETDEF; SETDEF followed by that list sets them (getCMD).
 * A new model holds the defaults that the parameter screen's "default" action sets.
 */
public class LeidenPrinterModel {
    /**
     * With these defaults getAppCMD gives
     * "ACC=1,SPEED=3,DENSITY=8,TOPDEV=0,MEDIUM=2,LABEL=2,MODE=1,STRIP=1,FEEDSTD=0,FEEDSTRIP=0,FEEDCUT=0,CUTNUM=0".
     */
    private int printerAccuracy = 1;
    private int printfSpeed = 3;
    private int printfPotency = 8;
    private int topDeviation = 0;
    private int printfMedium = 2;
    private int labelType = 2;
    private int printfModel = 1;
    private int beStrippedModel = 1;
    private int standardFeedVolume = 0;
    private int beStrippedFeedVolume = 0;
    private int cutterFeedVolume = 0;
    private int cutNumber = 0;

    /**
     * Listeners are called synchronously from analysis, on the caller's thread.
     */
    private List<LeidenPrinterModelListener> listeners = new ArrayList<>();

    public int getPrinterAccuracy() {
        return printerAccuracy;
    }

    public void setPrinterAccuracy(int printerAccuracy) {
        this.printerAccuracy = printerAccuracy;
    }

    public int getPrintfSpeed() {
        return printfSpeed;
    }

    public void setPrintfSpeed(int printfSpeed) {
        this.printfSpeed = printfSpeed;
    }

    public int getPrintfPotency() {
        return printfPotency;
    }

    public void setPrintfPotency(int printfPotency) {
        this.printfPotency = printfPotency;
    }

    public int getTopDeviation() {
        return topDeviation;
    }

    public void setTopDeviation(int topDeviation) {
        this.topDeviation = topDeviation;
    }

    public int getPrintfMedium() {
        return printfMedium;
    }

    public void setPrintfMedium(int printfMedium) {
        this.printfMedium = printfMedium;
    }

    public int getLabelType() {
        return labelType;
    }

    public void setLabelType(int labelType) {
        this.labelType = labelType;
    }

    public int getPrintfModel() {
        return printfModel;
    }

    public void setPrintfModel(int printfModel) {
        this.printfModel = printfModel;
    }

    public int getBeStrippedModel() {
        return beStrippedModel;
    }

    public void setBeStrippedModel(int beStrippedModel) {
        this.beStrippedModel = beStrippedModel;
    }

    public int getStandardFeedVolume() {
        return standardFeedVolume;
    }

    public void setStandardFeedVolume(int standardFeedVolume) {
        this.standardFeedVolume = standardFeedVolume;
    }

    public int getBeStrippedFeedVolume() {
        return beStrippedFeedVolume;
    }

    public void setBeStrippedFeedVolume(int beStrippedFeedVolume) {
        this.beStrippedFeedVolume = beStrippedFeedVolume;
    }

    public int getCutterFeedVolume() {
        return cutterFeedVolume;
    }

    public void setCutterFeedVolume(int cutterFeedVolume) {
        this.cutterFeedVolume = cutterFeedVolume;
    }

    public int getCutNumber() {
        return cutNumber;
    }

    public void setCutNumber(int cutNumber) {
        this.cutNumber = cutNumber;
    }

    /**
     * Dots per mm: 8 at 200 dpi (accuracy 1), 11.8 at 300 dpi (accuracy 2).
     */
    public float getRealPrinterAccuracy() {
        // Any accuracy other than 2, including 0, counts as 200 dpi.
        return printerAccuracy == 2 ? 11.8f : 8;
    }

    public float getMMTopDeviation() {
        // topDeviation is in dots. For example, 16 dots at accuracy 1 gives 16 / 8 = 2.0 mm, and
        // at accuracy 2 about 1.36 mm.
        return topDeviation / getRealPrinterAccuracy();
    }

    /**
     * The command that sets these values on the printer.
     */
    public String getCMD() {
        // The space after SETDEF and the closing CRLF are what analysis strips back off.
        return "SETDEF " + getAppCMD() + "\r\n";
    }

    public String getAppCMD() {
        // This key order fixes both the text and the equals and hashCode results; a new setting
        // needs a key here, a case in both switches of analysis and a listener method.
        return "ACC=" + printerAccuracy + ",SPEED=" + printfSpeed + ",DENSITY=" + printfPotency
                + ",TOPDEV=" + topDeviation + ",MEDIUM=" + printfMedium + ",LABEL=" + labelType
                + ",MODE=" + printfModel + ",STRIP=" + beStrippedModel + ",FEEDSTD=" + standardFeedVolume
                + ",FEEDSTRIP=" + beStrippedFeedVolume + ",FEEDCUT=" + cutterFeedVolume + ",CUTNUM=" + cutNumber;
    }

    /**
     * Reads a GETDEF reply or getAppCMD/getCMD text, stores every value it holds, then tells
     * each listener every new value. Pairs without a whole number are skipped.
     */
    public void analysis(String text) {
        // trim drops the CRLF of a getCMD line and any surrounding spaces.
        String body = text.trim();
        // For example, "SETDEF ACC=2,SPEED=4\r\n" becomes " ACC=2,SPEED=4"; the leftover leading
        // space goes in the per-key trim.
        if (body.startsWith("SETDEF")) {
            body = body.substring("SETDEF".length());
        }
        Map<String, Integer> values = new LinkedHashMap<>();
        // Empty text yields one empty pair, which is skipped, so nothing changes and no listener
        // is called.
        for (String pair : body.split(",")) {
            String[] keyValue = pair.split("=");
            // "SPEED=" gives one part and "A=1=2" gives three, so both are skipped.
            if (keyValue.length != 2) {
                continue;
            }
            try {
                // A repeated key keeps its last value but its first position in the map.
                values.put(keyValue[0].trim(), Integer.parseInt(keyValue[1].trim()));
            } catch (NumberFormatException e) {
                // A value such as "fast" fails here, and only that pair is dropped.
                e.printStackTrace();
            }
        }
        // All fields are set before any listener runs, so a listener reading other getters sees
        // the complete new state; unknown keys stay in the map but match no case.
        for (Map.Entry<String, Integer> entry : values.entrySet()) {
            int value = entry.getValue();
            switch (entry.getKey()) {
                case "ACC": printerAccuracy = value; break;
                case "SPEED": printfSpeed = value; break;
                case "DENSITY": printfPotency = value; break;
                case "TOPDEV": topDeviation = value; break;
                case "MEDIUM": printfMedium = value; break;
                case "LABEL": labelType = value; break;
                case "MODE": printfModel = value; break;
                case "STRIP": beStrippedModel = value; break;
                case "FEEDSTD": standardFeedVolume = value; break;
                case "FEEDSTRIP": beStrippedFeedVolume = value; break;
                case "FEEDCUT": cutterFeedVolume = value; break;
                case "CUTNUM": cutNumber = value; break;
            }
        }
        // Each listener receives every parsed value in text order before the next listener starts;
        // values equal to the old ones are reported too.
        for (LeidenPrinterModelListener listener : listeners) {
            for (Map.Entry<String, Integer> entry : values.entrySet()) {
                int value = entry.getValue();
                switch (entry.getKey()) {
                    case "ACC": listener.printerAccuracyChange(value); break;
                    case "SPEED": listener.printfSpeedChange(value); break;
                    case "DENSITY": listener.printfPotencyChange(value); break;
                    case "TOPDEV": listener.topDeviationChange(value); break;
                    case "MEDIUM": listener.printfMediumChange(value); break;
                    case "LABEL": listener.labelTypeChange(value); break;
                    case "MODE": listener.printfModelChange(value); break;
                    case "STRIP": listener.beStrippedModelChange(value); break;
                    case "FEEDSTD": listener.standardFeedVolumeChange(value); break;
                    case "FEEDSTRIP": listener.beStrippedFeedVolumeChange(value); break;
                    case "FEEDCUT": listener.cutterFeedVolumeChange(value); break;
                    case "CUTNUM": listener.cutNumberChange(value); break;
                }
            }
        }
    }

    public void addLeidenPrinterModelListener(LeidenPrinterModelListener listener) {
        listeners.add(listener);
    }

    public void removeLeidenPrinterModelListener(LeidenPrinterModelListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LeidenPrinterModel)) {
            return false;
        }
        // Compares the full command text; for example, a model equals new LeidenPrinterModel()
        // only while it holds every default value.
        return getAppCMD().equals(((LeidenPrinterModel) o).getAppCMD());
    }

    @Override
    public int hashCode() {
        // Consistent with equals, because both derive from getAppCMD.
        return getAppCMD().hashCode();
    }

    /**
     * Each method receives the raw integer parsed from the text.
     */
    public interface LeidenPrinterModelListener {
        void printerAccuracyChange(int printerAccuracy);

        void printfSpeedChange(int speed);

        void printfPotencyChange(int potency);

        /**
         * px is the dot value stored in topDeviation, not millimetres.
         */
        void topDeviationChange(int px);

        void printfMediumChange(int medium);

        void labelTypeChange(int labelType);

        void printfModelChange(int printfModel);

        void beStrippedModelChange(int model);

        void standardFeedVolumeChange(int volume);

        void beStrippedFeedVolumeChange(int volume);

        void cutterFeedVolumeChange(int volume);

        void cutNumberChange(int number);
    }
}
