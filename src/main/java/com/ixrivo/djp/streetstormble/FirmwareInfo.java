/*
 * Mutable holder for firmware and database details that other classes fill through public fields
 * and setters. Its parser splits a '$'-delimited string into per-region names and three counts
 * each, stored in fixed 50-slot arrays.
 */
package com.ixrivo.djp.streetstormble;

public class FirmwareInfo {
    public int totalLength;
    public int blockSize;
    public String path;
    public int regionCount = 0;
    /**
     * The four per-region arrays share one index and hold at most 50 regions; parse writes slot
     * i-1 for row i.
     */
    public String[] regionNames = new String[50];
    public int[] entryCounts = new int[50];
    public int[] stCounts = new int[50];
    public int[] fakeCounts= new int[50];
    /**
     * position and offset start at 0 and change only through setPosition, setOffset or direct
     * writes, since the fields are public.
     */
    public int position = 0;
    public int offset = 0;
    /**
     * The strings start empty rather than null, so their getters return "" until set. path is the
     * exception: it has no setter and stays null until assigned directly.
     */
    public String version = "";
    public String revision = "";
    public String productName = "";
    public String url = "";
    public String checksum = "";
    public int type = 0;
    public String description = "";
    public int entryCount = 0;
    /**
     * The two exclude indexes are only stored and returned here; parse does not touch them.
     */
    public int excludeStIndex = 0;
    public int excludeFakeIndex = 0;

    public String getVersion(){
        return version;
    }

    public void setTotalLength(int paramInt){
        this.totalLength = paramInt;
    }

    // Rows are separated by '$' (the first one is skipped); each row is "name|value|value|value".
    public boolean parse(String paramString){
        try{
            // Rows are "region|entries|type-0 entries|type-9 entries". Example:
            // "hdr$North|120|4|2$South|80|0|1" gives regionCount 2, "North" with 120 entries and
            // "South" with 80. Trailing empty rows are dropped by split, and an empty string gives
            // 0 regions and true.
            String[] rows = paramString.split("[$]");
            // regionCount is set before any row is parsed. If a parse fails, it still reports the
            // full row count, though only the earlier slots were written.
            this.regionCount = (rows.length - 1);
            for (int i=1; i<this.regionCount + 1; i++){
                // A row with fewer than four fields, a non-integer count, or a 51st region throws
                // into the catch, which returns false. Rows parsed before the failure stay stored.
                String[] fields = rows[i].split("[|]");
                this.regionNames[i-1] = fields[0];
                this.entryCounts[i-1] = Integer.parseInt(fields[1]);
                this.stCounts[i-1] = Integer.parseInt(fields[2]);
                this.fakeCounts[i-1] = Integer.parseInt(fields[3]);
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

    public int getDatabaseType(){
        return type;
    }

    public void setType(int paramInt){
        this.type = paramInt;
    }

    public String getDescription(){
        return description;
    }

    public void setDescription(String paramString){
        this.description = paramString;
    }

    public int getEntryCount(){
        return entryCount;
    }

    public void setEntryCount(int paramInt){
        this.entryCount = paramInt;
    }

    public int getExcludeStIndex(){
        return excludeStIndex;
    }

    public void setExcludeStIndex(int paramInt){
        this.excludeStIndex = paramInt;
    }

    public int getExcludeFakeIndex(){
        return excludeFakeIndex;
    }

    public void setExcludeFakeIndex(int paramInt){
        this.excludeFakeIndex = paramInt;
    }

    public String getProductName(){
        return productName;
    }

    public void setProductName(String paramString){
        this.productName = paramString;
    }

    // The product's name as the server gave it, stored over the product code by LoadDataTask.
    public String getLabel(){
        return productName;
    }

    // The database id that the server's get_id returned, stored with setDescription.
    public String getProductId(){
        return description;
    }
}
