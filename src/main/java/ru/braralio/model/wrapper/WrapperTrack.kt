/*
 * Marker type that lets track items share one list model type.
 */
package ru.braralio.model.wrapper

import com.github.vivchar.rendererrecyclerviewadapter.ViewModel

interface WrapperTrack : ViewModel
