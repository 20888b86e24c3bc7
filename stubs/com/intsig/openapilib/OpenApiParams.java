// Stand-in for the CamCard open API's recognition options.
package com.intsig.openapilib;

public class OpenApiParams {
    /**
     * These values are only stored, and no getter reads them back, so nothing in this stub passes
     * them on to a recognition request.
     */
    private String recognizeLanguage;
    private boolean returnCropImage;
    private boolean trimeEnhanceOption;
    private boolean saveCard;

    public void setRecognizeLanguage(String recognizeLanguage) {
        this.recognizeLanguage = recognizeLanguage;
    }

    public void setReturnCropImage(boolean returnCropImage) {
        this.returnCropImage = returnCropImage;
    }

    public void setTrimeEnhanceOption(boolean trimeEnhanceOption) {
        this.trimeEnhanceOption = trimeEnhanceOption;
    }

    public void setSaveCard(boolean saveCard) {
        this.saveCard = saveCard;
    }
}
