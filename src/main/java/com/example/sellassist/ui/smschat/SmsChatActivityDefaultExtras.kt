/*
 * Supplies view model creation extras, preferring the producer's result over the activity's
 * defaults.
 */
package com.example.sellassist.ui.smschat

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class SmsChatActivityDefaultExtras(
  private val extrasProducer: (() -> CreationExtras?)?,
  private val activity: ComponentActivity,
) : Function0<CreationExtras> {
  /**
   * A missing producer or a null result both fall back to the defaults.
   */
  override operator fun invoke(): CreationExtras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
