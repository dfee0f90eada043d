package com.talravan.mobile

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class PickSoundAction(private val localSoundLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>) : () -> Unit {
    override fun invoke() {
        // The audio MIME filter limits selection to audio files; the result Uri may be null.
        localSoundLauncher.launch(arrayOf("audio/*"))
    }
}
