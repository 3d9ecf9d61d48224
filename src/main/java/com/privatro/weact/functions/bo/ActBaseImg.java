/*
 * Holds an image file name and a catpion string as a simple mutable pair; the constructor sets
 * both, and each field has a getter and setter.
 */
package com.privatro.weact.functions.bo;

public class ActBaseImg {

	private String fileName;

	private String catpion;

	public ActBaseImg(String fileName, String catpion) {
		super();
		this.fileName = fileName;
		this.catpion = catpion;
	}

	public String getCatpion() {
		return catpion;
	}

	public void setCatpion(String catpion) {
		this.catpion = catpion;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

}
