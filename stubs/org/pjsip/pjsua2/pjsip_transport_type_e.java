package org.pjsip.pjsua2;

/**
 * pjsua2 stand-in: transport types. The stand-in carries every type as UDP on 127.0.0.1 (no certificates).
 */
public enum pjsip_transport_type_e {
    PJSIP_TRANSPORT_UNSPECIFIED,
    PJSIP_TRANSPORT_UDP,
    PJSIP_TRANSPORT_TCP,
    PJSIP_TRANSPORT_TLS
}
