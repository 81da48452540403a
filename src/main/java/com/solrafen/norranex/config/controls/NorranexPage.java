package com.solrafen.norranex.config.controls;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import com.solrafen.norranex.config.CanvasSettings;

/**
 * One page of a form or container: a title, the controls placed on it and, for a form shown over
 * a PDF template, the canvas of the PDF page (null otherwise).
 */
public class NorranexPage implements Serializable {
    private String title = "";
    private List<Control> controls = new ArrayList<>();
    private CanvasSettings canvas;

    public NorranexPage() {
    }

    public NorranexPage(String title, List<Control> controls) {
        this.title = title;
        this.controls = controls;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Control> getControls() {
        return controls;
    }

    public void setControls(List<Control> controls) {
        this.controls = controls;
    }

    public CanvasSettings getCanvas() {
        return canvas;
    }

    public void setCanvas(CanvasSettings canvas) {
        this.canvas = canvas;
    }
}
