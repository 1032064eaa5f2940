/*
 * Keeps a MainRepository in a view model that declares no methods.
 */
package com.cytaria.all.accounting.vm

import androidx.lifecycle.ViewModel
import app.repository.MainRepository

class MainViewModel(private val repository: MainRepository) : ViewModel()
