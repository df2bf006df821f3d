/*
 * Value holder for the outcome of one action on one directory, consumed by DirectoryActionResult
 * when it builds its database rows.
 */
package data.adm.rules.directory;

public class DirectoryDetail 
{
	private String action;
	private String destination;

	private String error;
	private String name;
	/**
	 * Stored as an int defaulting to 0, so getResult never returns null and setResult(null) keeps
	 * the previous value.
	 */
	private int result =0;
	private String ident;
	/**
	 * The value "remote_share" makes DirectoryActionResult look up the device by ipAddress.
	 */
	private String fsType;
	/**
	 * Also used as the match key for existing rows; null is treated as 0 there.
	 */
	private Long actionStartTime;   
	private Long actionEndTime;   
	private String ipAddress;
	/**
	 * Written as "1" or "0", and only to the current table.
	 */
	private boolean showCheckBox;
	
	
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
	
	public Integer getResult() {
		return new Integer(result);
	}
	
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

	public String getFsType()
    {
        return fsType;
    }

    
    public void setFsType(String fsType)
    {
        this.fsType = fsType;
    }
    
    
    public String getIpAddress()
    {
        return ipAddress;
    }
    
    
    public void setIpAddress(String ipAddress)
    {
        this.ipAddress = ipAddress;
    }





	public Long getActionEndTime()
	{
		return actionEndTime;
	}





	public void setActionEndTime(Long actionEndTime)
	{
		this.actionEndTime = actionEndTime;
	}





	public Long getActionStartTime()
	{
		return actionStartTime;
	}





	public void setActionStartTime(Long actionStartTime)
	{
		this.actionStartTime = actionStartTime;
	}





	public boolean isShowCheckBox()
	{
		return showCheckBox;
	}





	public void setShowCheckBox(boolean showCheckBox)
	{
		this.showCheckBox = showCheckBox;
	}


	

	
	
}
