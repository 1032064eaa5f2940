/*
 * Keeps a SplashRepository in a view model that declares no methods.
 */
package com.cytaria.all.accounting.vm

import androidx.lifecycle.ViewModel
import app.repository.SplashRepository

class SplashViewModel(private val repository: SplashRepository) : ViewModel()
