package com.ixrivo.djp.streetstormble;

public class FirmwareEntry {
    private String[] splitter;
    public double latitude;
    public double longitude;
    public double type;
    public double direction;
    public double speedLimit;
    public double linkIndex;
    public String regionName;

    public double getLatitude(){
        return latitude;
    }

    /**
     * Needs at least six comma-separated numbers: latitude, longitude, type, direction, speed
     * limit and link index. Fewer fields or a non-number throws, leaving earlier fields assigned.
     */
    public void parse(String paramString){
        this.splitter = paramString.split(",");
        this.latitude = Double.parseDouble(this.splitter[0]);
        this.longitude = Double.parseDouble(this.splitter[1]);
        this.type = Double.parseDouble(this.splitter[2]);
        this.direction = Double.parseDouble(this.splitter[3]);
        this.speedLimit = Double.parseDouble(this.splitter[4]);
        this.linkIndex = Double.parseDouble(this.splitter[5]);
        // The seventh field is the region name and any later fields are ignored. "0,0,0,1,1,1"
        // gives region name "NONE".
        if (this.splitter.length > 6){
            this.regionName = this.splitter[6];
        }else {
            this.regionName = "NONE";
        }
    }

    public double getLongitude(){
        return longitude;
    }

    public double getType(){
        return type;
    }

    public double getDirection(){
        return direction;
    }

    public double getSpeedLimit(){
        return speedLimit;
    }

    public double getLinkIndex(){
        return linkIndex;
    }
}
