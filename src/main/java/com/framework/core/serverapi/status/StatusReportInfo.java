/*
 * Immutable four-field status record, built only through its Builder, which tracks in bit flags
 * which setters have been called and refuses to build until all four are set. Because
 * setStatusDetails rejects null and the constructor is private, statusDetails is non-null in every
 * built instance. That is what lets equals and hashCode call its methods without null checks.
 * ServerApiClient.reportDirectStatusChange turns these records into DirectStatus entries.
 */
package com.framework.core.serverapi.status;

import java.util.ArrayList;
import java.util.List;

/**
 * Immutable implementation of {@link StatusReportValue}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code StatusReportInfo.builder()}.
 */
@SuppressWarnings("all")
public final class StatusReportInfo extends StatusReportValue {
  public final long smi;
  public final String statusDetails;
  public final int statusId;
  public final long transactionId;

  /**
   * Reached only from Builder.build, after all four flags have been cleared.
   */
  private StatusReportInfo(long smi, String statusDetails, int statusId, long transactionId) {
    this.smi = smi;
    this.statusDetails = statusDetails;
    this.statusId = statusId;
    this.transactionId = transactionId;
  }

  @Override
  public boolean equals(Object another) {
    if (this == another)
      return true;
    return another instanceof StatusReportInfo
        && equalTo((StatusReportInfo) another);
  }

  /**
   * Compares all four fields; statusDetails is compared with equals, since it cannot be null here.
   */
  private boolean equalTo(StatusReportInfo another) {
    return this.smi == another.smi
        && this.statusDetails.equals(another.statusDetails)
        && this.statusId == another.statusId
        && this.transactionId == another.transactionId;
  }

  @Override
  public int hashCode() {
    // Each step computes h = h * 33 + field; for example, with smi of 0, the first step gives 5381
    // + 172192 + 0 = 177573.
    int h = 5381;
    // Folds the long's high 32 bits into the low 32 bits before the cast, so both halves affect
    // the hash.
    h += (h << 5) + (int) (this.smi ^ (this.smi >>> 32));
    h += (h << 5) + this.statusDetails.hashCode();
    h += (h << 5) + this.statusId;
    h += (h << 5) + (int) (this.transactionId ^ (this.transactionId >>> 32));
    return h;
  }

  @Override
  public String toString() {
    return "StatusReportInfo{"
    + "smi=" + smi
    + ", statusDetails=" + statusDetails
    + ", statusId=" + statusId
    + ", transactionId=" + transactionId
    + "}";
  }

  public static StatusReportInfo.Builder builder(){
    return new StatusReportInfo.Builder();
  }
    public static final class Builder{
      private static final long INIT_BIT_MSMI = 0x1L;
      private static final long INIT_BIT_MSTATUSDETAILS = 0x2L;
      private static final long INIT_BIT_MSTATUSID = 0x4L;
      private static final long INIT_BIT_MTRANSACTIONID = 0x8L;
      /**
       * One bit per required field, all four set at the start; each setter clears its own bit.
       */
      private long initBits = 0xf;

      private  long msmi;
      private  String statusDetails;
      private  int statusId;
      private  long transactionId;

      private Builder(){}

      public StatusReportInfo.Builder setSmi(long msmi){
        this.msmi = msmi;
        initBits &= ~INIT_BIT_MSMI;
        return this;
      }
      /**
       * The null check runs before the bit is cleared, so a rejected call leaves statusDetails
       * still marked as missing.
       */
      public StatusReportInfo.Builder setStatusDetails(String statusDetails){
        if (statusDetails == null) throw new NullPointerException("statusDetails");
        this.statusDetails = statusDetails;
        initBits &= ~INIT_BIT_MSTATUSDETAILS;
        return this;
      }
      public StatusReportInfo.Builder setStatusId(int statusId){
        this.statusId = statusId;
        initBits &= ~INIT_BIT_MSTATUSID;
        return this;
      }
      /**
       * A setter can be called again; the later value wins and the bit stays cleared.
       */
      public StatusReportInfo.Builder setTransactionId(long transactionId){
        this.transactionId = transactionId;
        initBits &= ~INIT_BIT_MTRANSACTIONID;
        return this;
      }
      /** The name AlertManager calls; hands on to setStatusId. */
      public StatusReportInfo.Builder setStatusCode(int statusCode){
        return setStatusId(statusCode);
      }
      /** The name AlertManager calls; hands on to setStatusDetails. */
      public StatusReportInfo.Builder setStatusText(String statusText){
        return setStatusDetails(statusText);
      }
      public StatusReportInfo build(){
          // For example, calling only setSmi and setStatusId leaves initBits at 0xA, so build
          // throws and names statusDetails and transactionId.
          if (initBits != 0) {
            throw new IllegalStateException(formatRequiredAttributesMessage());
          }
          return new StatusReportInfo(msmi, statusDetails, statusId, transactionId);
      }
        private String formatRequiredAttributesMessage() {
          List<String> attributes = new ArrayList<String>();
          // Missing names are listed in a fixed order, whatever order the setters were called in.
          if ((initBits & INIT_BIT_MSMI) != 0) attributes.add("smi");
          if ((initBits & INIT_BIT_MSTATUSDETAILS) != 0) attributes.add("statusDetails");
          if ((initBits & INIT_BIT_MSTATUSID) != 0) attributes.add("statusId");
          if ((initBits & INIT_BIT_MTRANSACTIONID) != 0) attributes.add("transactionId");
          return "Cannot build StatusReportInfo, some of required attributes are not set " + attributes;
        }
    }
}
