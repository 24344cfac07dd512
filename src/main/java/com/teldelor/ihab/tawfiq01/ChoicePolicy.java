package com.teldelor.ihab.tawfiq01;

/** Asked by ActivityChooserModel.chooseActivity; true consumes the choice, which is then not recorded. */
interface ChoicePolicy {
    boolean consumeChoice();
}
