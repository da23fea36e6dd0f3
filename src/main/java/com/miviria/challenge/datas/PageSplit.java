package com.miviria.challenge.datas;

/**
 * Holds a drawable resource ID, a description and a selection flag. selectStatus starts false.
 */
public class PageSplit {
	private int     resId;
	private String  description;
	private boolean selectStatus;

	/**
	 * Set drawable resource ID<br>
	 *
	 * @param resId drawable resource ID<br>
	 */
	public void setResId(int resId) 
	{
		this.resId = resId;
	}

	/**
	 * Get drawable resource ID<br><br>
	 *
	 * @return drawable resource ID<br>
	 */
	public int getResId()
	{
		return resId;
	}

	/**
	 * Set description string
	 *
	 * @param des description string
	 */
	public void setDescription(String des) 
	{
		this.description = des;
	}

	/**
	 * Get description string message
	 *
	 * @return string
	 */
	public String getDescription() 
	{
		return description;
	}

	public void setSelectStatus(boolean selectStatus) 
	{
		this.selectStatus = selectStatus;
	}

	public boolean getSelectStatus() 
	{
		return selectStatus;
	}
}
