package com.ixrivo.djp.streetstormble;

public class FirmwareInfo {
    public int totalLength;
    public int blockSize;
    public String path;
    public int partCount = 0;
    public String[] partNames = new String[50];
    public int[] partStarts = new int[50];
    public int[] partLengths = new int[50];
    public int[] partCrcs= new int[50];
    public int position = 0;
    public int offset = 0;
    public String version = "";
    public String revision = "";
    public String productName = "";
    public String url = "";
    public String checksum = "";

    public String getVersion(){
        return version;
    }

    public void setTotalLength(int paramInt){
        this.totalLength = paramInt;
    }

    // Rows are separated by '$' (the first one is skipped); each row is "name|value|value|value".
    public boolean parse(String paramString){
        try{
            // Example: "hdr$boot|0|1024|77$app|1024|4096|12" gives partCount 2, with parts "boot"
            // at 0 and "app" at 1024. Trailing empty rows are dropped by split, and an empty
            // string gives 0 parts and true.
            String[] rows = paramString.split("[$]");
            this.partCount = (rows.length - 1);
            for (int i=1; i<this.partCount + 1; i++){
                String[] firmwareInfo = rows[i].split("[|]");
                this.partNames[i-1] = firmwareInfo[0];
                this.partStarts[i-1] = Integer.parseInt(firmwareInfo[1]);
                this.partLengths[i-1] = Integer.parseInt(firmwareInfo[2]);
                this.partCrcs[i-1] = Integer.parseInt(firmwareInfo[3]);
            }
        }catch(Exception e){
            return  false;
        }
        return true;
    }

    public String getRevision(){
        return revision;
    }

    public void setBlockSize(int paramInt){
        this.blockSize = paramInt;
    }

    public void setUrl(String paramString){
        this.url = paramString;
    }

    public String getUrl(){
        return url;
    }

    public void setPosition(int paramInt){
        this.position = paramInt;
    }

    public void setChecksum(String paramString){
        this.checksum = paramString;
    }

    public String getChecksum(){
        return checksum;
    }

    public void setOffset(int paramInt){
        this.offset = paramInt;
    }

    public String getPath(){
        return path;
    }

    public int getTotalLength(){
        return totalLength;
    }

    public int getBlockSize(){
        return blockSize;
    }

    public int getPosition(){
        return position;
    }

    public int getOffset(){
        return offset;
    }
}
