package com.talletia.jewellerytryon.ui

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class SingleFlightOperation(
    private val scope: CoroutineScope,
) {
    private var job: Job? = null
    private var version: Long = 0

    fun launch(
        onAbort: (Exception) -> Unit,
        onFinished: () -> Unit = {},
        block: suspend () -> Unit,
    ): Boolean {
        val currentJob = job
        // A call while the previous job is still active is rejected and returns false. It is not
        // queued.
        if (currentJob == null || !currentJob.isActive) {
            val operationVersion = version + 1
            version = operationVersion
            // Started lazily so `job` is stored before the block can run, even on a dispatcher
            // that runs it immediately.
            val operationJob = scope.launch(start = CoroutineStart.LAZY) {
                // Callbacks only fire if no newer launch or cancel has happened since.
                try {
                    block()
                } catch (error: CancellationException) {
                    // Rethrown so that cancellation is never reported through onAbort.
                    throw error
                } catch (error: Exception) {
                    if (operationVersion == version) {
                        onAbort(error)
                    }
                } finally {
                    if (operationVersion == version) {
                        onFinished()
                    }
                }
            }
            job = operationJob
            operationJob.start()
            return true
        }
        return false
    }

    fun cancel() {
        // Bumping the version stops a cancelled job's catch and finally from calling onAbort or
        // onFinished.
        version += 1
        job?.cancel()
        job = null
    }
}
