/*
 * Mutable three-field key whose equality treats two null strings as equal and whose hash agrees
 * with that equality. Changing a field after the object is stored as a hash key changes its hash.
 */
package com.framework.core.serverapi.status;

@SuppressWarnings("all")
public final class StatusReportKey {
    public int smi;
    public String statusDetails;
    public String statusId;
    public StatusReportKey(){}

  /**
   * Two nulls count as equal, while a null and a non-null value never do.
   */
  private static boolean equalsNullSafe(Object a, Object b) {
    return (a == null && b == null) || (a != null && a.equals(b));
  }
  @Override
  public boolean equals(Object another) {
    if (this == another)
      return true;
    return another instanceof StatusReportKey 
        && equalTo((StatusReportKey) another);
  }

  @Override
  public int hashCode() {
    // For example, with smi of 2 and both strings null: 33, then 1023, then 31713.
    int h = 31 + smi;
    h = 31 * h + (statusDetails == null ? 0 : statusDetails.hashCode());
    h = 31 * h + (statusId == null ? 0 : statusId.hashCode());
    return h;
  }

  private boolean equalTo(StatusReportKey another) {
    return this.smi == another.smi
        && equalsNullSafe(this.statusDetails, another.statusDetails)
        && equalsNullSafe(this.statusId, another.statusId);
  }
}
