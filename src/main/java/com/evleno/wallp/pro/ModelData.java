/*
 * Plain holder for a model's id, name and category. It is Serializable so it can travel inside an
 * Intent extra, as ModelAdapter does.
 */
package com.evleno.wallp.pro;

import java.io.Serializable;

class ModelData implements Serializable {
    private  String model_id;
    private String model_Name;
    private String model_Cat;
    /**
     * Every field stays null until its setter runs.
     */
    ModelData(){}

    String getModelId() {
        return model_id;
    }

    void setModelId(String model_id) {
        this.model_id = model_id;
    }
    String getModel_Name() {
        return model_Name;
    }

    void setModel_Name(String model_Name) {
        this.model_Name = model_Name;
    }

    String getModel_Cat() {
        return model_Cat;
    }

    void setModel_Cat(String model_Cat) {
        this.model_Cat = model_Cat;
    }


}
