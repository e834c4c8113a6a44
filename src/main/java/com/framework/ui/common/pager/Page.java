package com.framework.ui.common.pager;

import java.io.Serializable;

/**
 * One page of a PagerAdapter. Serializable, so page fragments can keep their page in arguments.
 */
public interface Page extends Serializable {
}
