/*
 * Carries one file's action outcome to insertToDB: the action that ran on which file ident, with
 * its result, error, destination and timing. It also holds where the file lives (file system type,
 * IP address, remote share device id), from which the storing code picks the device id.
 */
package data.adm.rules.file;

public class FileDetail{
    private String ipAddress;
    private String name;
    private String action;
    /**
     * Held as a primitive so the result is never null; it defaults to 0.
     */
    private int result = 0;
    private String error;
    private String destination;
    private String ident;
    /**
     * Boxed so that an unset time stays null; insertToDB treats a null start time as 0 in its
     * lookups.
     */
    private Long actionStartTime;
    private Long actionEndTime;
    private String fsType;
    private boolean showCheckBox;
    
    // device id of the remote share, -1 if unset
    private Integer remoteShareDeviceId = new Integer(-1);


    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    /**
     * Boxes the primitive on each call, so callers always get a non-null value.
     */
    public Integer getResult() {
        return new Integer(this.result);
    }

    /**
     * A null argument is ignored and keeps the previous result, which is 0 if none was ever set.
     */
    public void setResult(Integer result) {
        if(result != null)
            this.result = result.intValue();
    }
    public String getIdent() {
        return ident;
    }

    public void setIdent(String ident) {
        this.ident = ident;
    }

     public String getFsType() {
        return fsType;
    }

    public void setFsType(String fsType) {
        this.fsType = fsType;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }


    public Long getActionEndTime() {
        return actionEndTime;
    }

    public void setActionEndTime(Long actionEndTime) {
        this.actionEndTime = actionEndTime;
    }



    public Long getActionStartTime() {
        return actionStartTime;
    }

    public void setActionStartTime(Long actionStartTime) {
        this.actionStartTime = actionStartTime;
    }

    public boolean isShowCheckBox() {

        return showCheckBox;
    }

    public void setShowCheckBox(boolean showCheckBox) {

        this.showCheckBox = showCheckBox;
    }


    public Integer getRemoteShareDeviceId() {
        return remoteShareDeviceId;
    }

    public void setRemoteShareDeviceId(Integer remoteShareDeviceId) {
        this.remoteShareDeviceId = remoteShareDeviceId;
    }
}
