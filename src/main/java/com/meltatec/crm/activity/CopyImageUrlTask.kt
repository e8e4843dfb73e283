/*
 * Runnable that passes urlRef's current string to ImageDownloader.download, reading it when run
 * rather than when constructed.
 */
package com.meltatec.crm.activity

import app.util.ImageDownloader
import kotlin.jvm.internal.Ref

class CopyImageUrlTask(private val urlRef: Ref.ObjectRef<String>) : Runnable {
    override fun run() {
        ImageDownloader.download(urlRef.element)
    }
}
