/*
 * Maps each ProvisioningType to the string resources for its input field: label, required error
 * and invalid error. The map is built once in the constructor and SSO gets all zeros.
 * getLabelResId returns 0 for SSO and for any type not in the map, including null, because
 * EnumMap.get returns null for both.
 */
package com.framework.ui.provisioning.messages;

import com.framework.core.model.ProvisioningType;
import com.obmerex.nmdirect.R;

import java.util.EnumMap;
import java.util.Map;

public final class FieldLabelResolver {
  public final Map<ProvisioningType, FieldLabels> labelsByMode;

  public FieldLabelResolver() {
    Map<ProvisioningType, FieldLabels> map = new EnumMap<>(ProvisioningType.class);
    map.put(ProvisioningType.EMAIL,
        new FieldLabels(R.string.direct_lbl_email, R.string.direct_error_email_required,
            R.string.direct_error_email_invalid));
    map.put(ProvisioningType.SMS,
        new FieldLabels(R.string.direct_lbl_phone, R.string.direct_error_phone_required,
            R.string.direct_error_phone_invalid));
    map.put(ProvisioningType.SSO, new FieldLabels(0, 0, 0));
    labelsByMode = map;
  }

  public static final class FieldLabels {
    /**
     * This field is package-private and is read through getLabelResId.
     */
    final int labelRes;
    public final int requiredErrorRes;
    public final int invalidErrorRes;


    public FieldLabels(int labelRes, int requiredErrorRes, int invalidErrorRes) {
      this.labelRes = labelRes;
      this.requiredErrorRes = requiredErrorRes;
      this.invalidErrorRes = invalidErrorRes;
    }
  }

  public final int getLabelResId(ProvisioningType type) {
    FieldLabels labels = labelsByMode.get(type);
    // Example: EMAIL returns R.string.direct_lbl_email, while SSO returns 0.
    return labels != null ? labels.labelRes : 0;
  }
}
