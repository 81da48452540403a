/*
 * Form input for capturing a code. It has a QR flag, a front-camera flag, two FieldIds (one for
 * code data, one for a code image), a parameter image name and a scale type for the image.
 */
package com.solrafen.norranex.config.controls;

import android.widget.ImageView;

import com.solrafen.norranex.config.FieldId;

public class CodeInput extends FormInput implements Scalable {
	private boolean isQRCode;

	private String parameterImageName;
	private FieldId codeDataFieldId;
	private FieldId codeImageFieldId;
	private boolean useFrontCamera;
	/**
	 * Transient, so Java and default Gson serialization leave it out.
	 */
	private transient ImageView.ScaleType imageScaleType;
	
	/**
	 * The field ids start as FieldId.EMPTY and the image name as an empty string, not null. The
	 * scale type defaults to FIT_XY, and the QR and front-camera flags to false.
	 */
	public CodeInput(NorranexButton wrappedControl) {
		super(wrappedControl);
		parameterImageName = "";
		this.codeDataFieldId = FieldId.EMPTY;		
		this.codeImageFieldId = FieldId.EMPTY;		
		useFrontCamera = false;
		imageScaleType = ImageView.ScaleType.FIT_XY;
	}

	public FieldId getCodeDataFieldId() {
		return codeDataFieldId;
	}

	public FieldId getCodeImageFieldId() {
		return codeImageFieldId;
	}
	@Override
	public ImageView.ScaleType getImageScaleType() {
		return imageScaleType;
	}

	public String getParameterImageName() {
		return parameterImageName;
	}

	public boolean isQRCode() {
		return isQRCode;
	}
	public boolean isUseFrontCamera() {
		return useFrontCamera;
	}

	public void setCodeDataFieldId(FieldId codeDataFieldId) {
		this.codeDataFieldId = codeDataFieldId;
	}

	public void setCodeImageFieldId(FieldId codeImageFieldId) {
		this.codeImageFieldId = codeImageFieldId;
	}

	public void setImageScaleType(ImageView.ScaleType imageScaleType) {
		this.imageScaleType = imageScaleType;
	}
	public void setParameterImageName(String parameterImageName) {
		this.parameterImageName = parameterImageName;
	}
	public void setQRCode(boolean isQrCode) {
		isQRCode = isQrCode;
	}
	public void setUseFrontCamera(boolean useFrontCamera) {
		this.useFrontCamera = useFrontCamera;
	}
}
