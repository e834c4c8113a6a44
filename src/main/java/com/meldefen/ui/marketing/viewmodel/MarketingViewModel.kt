/*
 * Carries one-shot actions that GetStartedFragment posts and MarketingActivity observes and
 * performs; both obtain it scoped to the activity.
 */
package com.meldefen.ui.marketing.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.framework.ui.BaseViewModel
import com.framework.ui.OneShotData
import com.framework.ui.common.action.Action

class MarketingViewModel(application: Application) : BaseViewModel(application) {
  val pagesLiveData = MutableLiveData<OneShotData<Action>>()
}
