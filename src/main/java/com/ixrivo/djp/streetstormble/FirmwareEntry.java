package com.ixrivo.djp.streetstormble;

public class FirmwareEntry {
    private String[] splitter;
    public double offsetX;
    public double offsetY;
    public double offsetZ;
    public double scaleX;
    public double scaleY;
    public double scaleZ;
    public String label;

    public double getOffsetX(){
        return offsetX;
    }

    /**
     * Needs at least six comma-separated numbers: offsets X, Y, Z, then scales X, Y, Z. Fewer
     * fields or a non-number throws, leaving earlier fields assigned.
     */
    public void parse(String paramString){
        this.splitter = paramString.split(",");
        this.offsetX = Double.parseDouble(this.splitter[0]);
        this.offsetY = Double.parseDouble(this.splitter[1]);
        this.offsetZ = Double.parseDouble(this.splitter[2]);
        this.scaleX = Double.parseDouble(this.splitter[3]);
        this.scaleY = Double.parseDouble(this.splitter[4]);
        this.scaleZ = Double.parseDouble(this.splitter[5]);
        // The seventh field is the label and any later fields are ignored. "0,0,0,1,1,1" gives
        // label "NONE".
        if (this.splitter.length > 6){
            this.label = this.splitter[6];
        }else {
            this.label = "NONE";
        }
    }

    public double getOffsetY(){
        return offsetY;
    }

    public double getOffsetZ(){
        return offsetZ;
    }

    public double getScaleX(){
        return scaleX;
    }

    public double getScaleY(){
        return scaleY;
    }

    public double getScaleZ(){
        return scaleZ;
    }
}
