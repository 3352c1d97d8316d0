/*
 * Plain data holder for one driver's row on the comment screen; CommentAdapter shows the car
 * number, driver name and phone, and writes the chosen grade and typed text back into it as the
 * user edits.
 */
package com.jy.wuliu.entity;

import java.util.List;

public class LogisticComment {
	private String id;
	private String drivername;
	private String carno;
	private String phone;
	/**
	 * Boxed so it can be absent; CommentAdapter shows no face selected for null and stores 1 to 3
	 * when a face is tapped.
	 */
	private Integer grade;
	private String driverid;
	private String logisticquoteid;
	private String commentcontent;
	/**
	 * Image paths relative to img_url; CommentAdapter reads this list's size when binding, so it
	 * must be set by then.
	 */
	private List<String> imgList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDrivername() {
		return drivername;
	}

	public void setDrivername(String drivername) {
		this.drivername = drivername;
	}

	public String getCarno() {
		return carno;
	}

	public void setCarno(String carno) {
		this.carno = carno;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Integer getGrade() {
		return grade;
	}

	public void setGrade(Integer grade) {
		this.grade = grade;
	}

	public String getDriverid() {
		return driverid;
	}

	public void setDriverid(String driverid) {
		this.driverid = driverid;
	}

	public String getLogisticquoteid() {
		return logisticquoteid;
	}

	public void setLogisticquoteid(String logisticquoteid) {
		this.logisticquoteid = logisticquoteid;
	}

	public String getCommentcontent() {
		return commentcontent;
	}

	public void setCommentcontent(String commentcontent) {
		this.commentcontent = commentcontent;
	}

	public List<String> getImgList() {
		return imgList;
	}

	public void setImgList(List<String> imgList) {
		this.imgList = imgList;
	}
}
