/*
 * Describes one stored image: its own serial number, the serial number of the application it
 * belongs to, its type and its file path. It extends BaseDTO, so it carries whatever BaseDTO
 * holds. The four-argument constructor fills every field at once, while the no-argument one leaves
 * them null for setter-based filling.
 */
package com.seldetia.dspc.entity;

public class ImageInfo extends BaseDTO
{
	private static final long serialVersionUID = -8293588252490448559L;
	private String serialNO;
	private String applySerialNO;
	private String imageType;
	private String imagePath;
	
	/** 默认构造函数 */
	public ImageInfo() {
	}
	
	/**
	 * Arguments are assigned by position, so swapping the two serial numbers at a call site
	 * compiles without error.
	 */
	public ImageInfo(
	    String serialNO ,
	    String applySerialNO ,
	    String imageType ,
	    String imagePath 
	){
		this.serialNO = serialNO ;
		this.applySerialNO = applySerialNO ;
		this.imageType = imageType ;
		this.imagePath = imagePath ;
	}
	
	public String getSerialNO() {
		return serialNO;
	}

	public void setSerialNO(String serialNO) {
		this.serialNO = serialNO;
	}
	
	public String getApplySerialNO() {
		return applySerialNO;
	}

	public void setApplySerialNO(String applySerialNO) {
		this.applySerialNO = applySerialNO;
	}
	
	public String getImageType() {
		return imageType;
	}

	public void setImageType(String imageType) {
		this.imageType = imageType;
	}
	
	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	   
}
