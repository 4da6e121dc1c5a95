/*
 * Draws the Android-side UI of a barcode count session on top of a DataCaptureView: highlights for
 * tracked barcodes, scan buttons, hints and a progress bar, while brush, hint and filter settings
 * live on a native overlay reached through OverlayImplHolder. Mode events arrive through
 * countListener and captureListObserver, which Factory.create puts at the front of the mode's
 * listener lists; session updates feed BarcodeCountHighlights, and capture-list start and stop
 * toggle isCounting. Native guidance reaches the UI through one companion-held handler that drives
 * the shared hint, button and progress controllers, so every instance shares that state. Window
 * attach hooks the size listener and containers, _setDataCaptureView re-registers with the mode,
 * and _cleanupFullScreenContainer unregisters.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.overlay

import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.ViewGroup
import com.belritra.datacapture.barcode.BarcodeCountHighlights
import com.belritra.datacapture.barcode.BrushProvider
import com.belritra.datacapture.barcode.CaptureListState
import com.belritra.datacapture.barcode.CountProgressBar
import com.belritra.datacapture.barcode.HintController
import com.belritra.datacapture.barcode.NativeBrushProviderAdapter
import com.belritra.datacapture.barcode.NativeOverlayStateListenerAdapter
import com.belritra.datacapture.barcode.OverlayImplHolder
import com.belritra.datacapture.barcode.OverlayStateListener
import com.belritra.datacapture.barcode.BarcodeCountButtonsController
import com.belritra.datacapture.barcode.TrackedBarcodeState
import com.belritra.datacapture.barcode.count.capture.BarcodeCount
import com.belritra.datacapture.barcode.count.capture.list.BarcodeCountCaptureList
import com.belritra.datacapture.barcode.count.capture.list.BarcodeCountCaptureListListener
import com.belritra.datacapture.barcode.count.capture.list.BarcodeCountCaptureListSession
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlay
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayStyle
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountGuidanceHandler
import com.belritra.datacapture.barcode.filter.ui.overlay.BarcodeFilterHighlightSettings
import com.belritra.datacapture.barcode.internal.module.count.capture.InternalBarcodeCountListener
import com.belritra.datacapture.barcode.internal.module.count.capture.InternalBarcodeCountSession
import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode
import com.belritra.datacapture.core.data.FrameData
import com.belritra.datacapture.core.internal.module.ui.DataCaptureViewOverflowingContainer
import com.belritra.datacapture.core.internal.sdk.AppAndroidEnvironment
import com.belritra.datacapture.core.internal.sdk.CoreNativeTypeFactory
import com.belritra.datacapture.core.internal.sdk.annotations.Mockable
import com.belritra.datacapture.core.internal.sdk.extensions.of
import com.belritra.datacapture.core.internal.sdk.ui.overlay.NativeDataCaptureOverlay
import com.belritra.datacapture.core.internal.sdk.ui.overlay.checkAttachedToSameDataCaptureContext
import com.belritra.datacapture.core.internal.sdk.ui.overlay.ViewBasedDataCaptureOverlay
import com.belritra.datacapture.core.ui.DataCaptureView
import com.belritra.datacapture.core.ui.DataCaptureViewListener
import com.belritra.datacapture.core.ui.overlay.DataCaptureOverlay
import com.belritra.datacapture.core.ui.style.Brush
import com.belritra.datacapture.tools.internal.sdk.NativeImpl
import com.belritra.datacapture.tools.internal.sdk.ProxyFunction
import java.lang.ref.WeakReference
import kotlin.jvm.JvmStatic

/**
 * Built either directly from an existing native overlay or through Factory.create, which also adds
 * it to the view and registers it with the mode; the direct constructor does neither.
 */
@Mockable
class BarcodeCountBasicOverlay(
    impl: NativeBarcodeCountBasicOverlay,
    view: DataCaptureView?
) : ViewBasedDataCaptureOverlay(AppAndroidEnvironment.applicationContext), DataCaptureOverlay {

    /**
     * Read at callback time by WeakBrushProvider, so assigning it later needs no re-registration;
     * whether it is null also picks the branch in getBrushForTrackedBarcode.
     */
    var brushProvider: BrushProvider? = null

    /**
     * Receives exit and list button taps forwarded from the native overlay through
     * WeakBrushProvider.
     */
    var overlayStateListener: OverlayStateListener? = null

    /**
     * Set only by Factory.create and held weakly, so the overlay does not keep the mode alive;
     * once the mode is collected, the unregister and re-register calls do nothing.
     */
    private var countRef: WeakReference<BarcodeCount>? = null

    /**
     * True while a capture list is being observed; while true the count label is not updated from
     * sessions, and progress resets are allowed to run.
     */
    private var isCounting: Boolean = false

    private val implHolder = OverlayImplHolder(impl)

    /**
     * Held weakly and replaced by _setDataCaptureView; a null or collected view leaves the
     * highlights unavailable and skips attaching.
     */
    private var viewRef: WeakReference<DataCaptureView?> = WeakReference(view)

    /**
     * Evaluated once, on the first access while a view is set. Until then the highlights read as
     * null without evaluating it.
     */
    private val highlightsLazy: Lazy<BarcodeCountHighlights?> = lazy {
        viewRef.get()?.let { dataCaptureView ->
            BarcodeCountHighlights(
                this,
                dataCaptureView,
                _impl().style,
                CountOverlayActions(this),
                CountOverlayLayout(this),
                CountOverlayState(this)
            )
        }
    }

    /**
     * Evaluating the lazy while no view is set would cache null for good, so the check only reads
     * it once a view exists or after it has already been evaluated; after that it stays bound to
     * the first view it saw.
     */
    private val highlights: BarcodeCountHighlights?
        get() = highlightsLazy.takeIf { it.isInitialized() || viewRef.get() != null }?.value

    /**
     * Posted 100 ms after a size change; a session update arriving first cancels it.
     */
    private val updateRunnable = Runnable { highlights?.refresh() }

    private val countListener = object : InternalBarcodeCountListener {

        override fun onSessionUpdated(
            mode: BarcodeCount,
            session: InternalBarcodeCountSession,
            data: FrameData
        ) {
            // The session count goes to the shared button label only outside capture-list mode.
            if (!isCounting) {
                BarcodeCountButtonsController.updateCountLabel(scanButtons, session)
            }

            // Native tracked-barcode lists are wrapped as TrackedBarcode, except the removed list,
            // which is passed through unchanged; the filtered map keeps its keys and wraps only
            // the values.
            highlights?.update(
                session.frameSequenceId,
                session._impl().addedTrackedBarcodes.map { TrackedBarcode(it) },
                session._impl().removedTrackedBarcodes,
                session._impl().updatedTrackedBarcodes.map { TrackedBarcode(it) },
                session._impl().unscannedTrackedBarcodes.map { TrackedBarcode(it) },
                session._impl().filteredTrackedBarcodes
                    .mapValues { (_, value) -> TrackedBarcode(value) }
            )

            // The session update has just refreshed the highlights, so a pending delayed refresh
            // from a resize is dropped.
            removeCallbacks(updateRunnable)
        }

        @ProxyFunction
        override fun onObservationStarted(mode: BarcodeCount) {
            // do nothing
        }

        @ProxyFunction
        override fun onObservationStopped(mode: BarcodeCount) {
            // do nothing
        }

        override fun onScan(mode: BarcodeCount, session: InternalBarcodeCountSession, data: FrameData) {
            // do nothing
        }
    }

    private val captureListObserver = object : BarcodeCountCaptureListListener {

        override fun onCaptureListSessionUpdated(
            list: BarcodeCountCaptureList,
            session: BarcodeCountCaptureListSession,
        ) {
            // Runs the start logic first so a session update switches counting on even without a
            // prior start event; when already counting it does nothing.
            onObservationStarted(list)
            highlights?.updateCaptureList(session)
        }

        override fun onObservationStarted(list: BarcodeCountCaptureList) {
            if (!this@BarcodeCountBasicOverlay.isCounting) {
                this@BarcodeCountBasicOverlay.isCounting = true
                highlights?.setCaptureListActive(true)
                // UI refresh and progress reset run only while attached. attachToView performs its
                // own refresh and progress reset once the overlay is attached.
                if (this@BarcodeCountBasicOverlay.isAttachedToWindow) {
                    refreshOverlay()
                    // The reset is posted, so it runs after refreshOverlay's posted block, and it
                    // checks isCounting only when it runs.
                    postProgressReset(list.targetBarcodesQuantity)
                }
            }
        }

        override fun onObservationStopped(list: BarcodeCountCaptureList) {
            if (this@BarcodeCountBasicOverlay.isCounting) {
                this@BarcodeCountBasicOverlay.isCounting = false
                highlights?.setCaptureListActive(false)
                if (this@BarcodeCountBasicOverlay.isAttachedToWindow) {
                    refreshOverlay()
                    // By the time this posted reset runs, isCounting is normally false, so the bar
                    // is left as it is unless counting restarts before then.
                    postProgressReset(list.targetBarcodesQuantity)
                }
            }
        }
    }

    init {
        // Both native listeners route through WeakBrushProvider, which looks up brushProvider and
        // overlayStateListener on the overlay at each call.
        impl.setListener(NativeBrushProviderAdapter(WeakBrushProvider(this), this))
        impl.setUiListener(NativeOverlayStateListenerAdapter(WeakBrushProvider(this), this))
        // The controllers are companion objects shared by every instance; each new overlay hands
        // itself to them and installs its own button listener.
        hintController.setOverlay(this)
        scanButtons.setOverlay(this)
        scanButtons.setListener(ButtonListener(this))
    }

    // Forwards size changes of the DataCaptureView to the highlights.
    private val sizeChangeListener = object : DataCaptureViewListener {
        override fun onSizeChanged(width: Int, height: Int, orientation: Int) {
            this@BarcodeCountBasicOverlay.updateSize(width, height, orientation)
        }
    }

    /**
     * Every native overlay created this way gets the same companion guidanceHandlerWrapper.
     */
    private constructor(
        mode: BarcodeCount,
        view: DataCaptureView?,
        style: NativeBarcodeCountBasicOverlayStyle
    ) : this(
        NativeBarcodeCountBasicOverlay.create(
            mode._impl(),
            guidanceHandlerWrapper,
            style
        ),
        view
    )

    /**
     * Returns null when no filter settings are set or they carry no brush.
     */
    internal fun brushFromFilterSettings(): Brush? {
        return implHolder._impl()
            .filterSettings?.brush?.let {
                Brush.of(it)
            }
    }

    /**
     * Posted to the view's queue so hint and button refreshes run on the UI thread after the
     * current work.
     */
    private fun refreshOverlay() {
        post {
            applyOverlayState()
        }
    }

    private fun applyOverlayState() {
        hintController.refresh()
        scanButtons.refresh()
    }

    private fun attachToView() {
        viewRef.get()?.let { view ->
            view.addListener(sizeChangeListener)

            // Checking if the view already has the container created
            val childrenSize = view.getChildCount()
            // Looks for the first child that is an overflowing container; with none, null is
            // passed on to both controllers.
            val container: DataCaptureViewOverflowingContainer? = if (childrenSize > 0) {
                (0 until childrenSize).firstNotNullOfOrNull { i ->
                    view.getChildAt(i) as? DataCaptureViewOverflowingContainer
                }
            } else {
                null
            }

            progressBar.attachToContainer(container)
            scanButtons.attachToContainer(container)
        }

        // Runs even without a view; the progress reset to a target of 0 only takes effect while
        // counting.
        refreshOverlay()
        postProgressReset(0)
    }

    /**
     * Attaching needs a view, because the size listener and containers come from it.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewRef.get()?.let {
            attachToView()
        }
    }

    /**
     * Only the size listener is removed here; the mode listeners stay until
     * _cleanupFullScreenContainer.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewRef.get()?.let {
            it.removeListener(sizeChangeListener)
        }
    }

    /** @suppress */
    override fun _cleanupFullScreenContainer(container: DataCaptureViewOverflowingContainer) {
        scanButtons.cleanupContainer(container)
        hintController.cleanupContainer(container)
        progressBar.cleanupContainer(container)
        // Removed from its view, the overlay stops hearing the mode until _setDataCaptureView
        // gives it a view again.
        countRef?.get()?.internalListeners?.remove(countListener)
        countRef?.get()?.listListeners?.remove(captureListObserver)
    }

    /** @suppress */
    override fun _setDataCaptureView(view: DataCaptureView) {
        // Moves the size listener off the previous view before the reference is replaced, so the
        // old view stops reporting sizes.
        viewRef.get()?.removeListener(sizeChangeListener)
        viewRef = WeakReference(view)
        // The presence check on countListener keeps a repeated call from adding both listeners
        // twice; both are inserted at index 0, ahead of listeners already registered.
        countRef?.get()?.takeIf { countListener !in it.internalListeners }?.let {
            it.internalListeners.add(0, countListener)
            it.listListeners.add(0, captureListObserver)
        }
        // When already attached to a window, onAttachedToWindow will not run again, so attaching
        // is done here directly.
        if (isAttachedToWindow) {
            attachToView()
        }
    }

    /** @suppress */
    override fun _updateScreenAndPreviewSize(
        screenSizeInPx: Size,
        previewSizeInPx: Size,
        container: ViewGroup
    ) {
        scanButtons.setFloatingPositionLayout(screenSizeInPx, previewSizeInPx, container)
    }

    private fun postProgressReset(targetBarcodesQuantity: Int) {
        post {
            resetProgress(this, targetBarcodesQuantity)
        }
    }

    /**
     * Checks the given overlay's isCounting, but resets the companion progress bar shared by all
     * instances.
     */
    private fun resetProgress(overlay: BarcodeCountBasicOverlay, targetBarcodesQuantity: Int) {
        if (overlay.isCounting) {
            progressBar.reset()
            progressBar.setProgress(0, targetBarcodesQuantity)
        }
    }

    /**
     * Each call cancels the pending refresh and posts a new one, so resizes at 0, 50 and 120 ms
     * produce a single refresh at 220 ms.
     */
    private fun updateSize(width: Int, height: Int, orientation: Int) {
        highlights?.onSizeChanged(width, height, orientation)
        removeCallbacks(updateRunnable)
        postDelayed(updateRunnable, 100L)
    }

    /**
     * Tells the native overlay the clear-highlights button was pressed; the label click also calls
     * this.
     */
    fun clearHighlights() {
        implHolder._impl().clearHighlightsButtonPressed()
    }

    // The states are matched by their ordinal positions.
    fun getBrushForTrackedBarcode(
        trackedBarcode: TrackedBarcode,
        trackedState: TrackedBarcodeState,
        predictionState: CaptureListState
    ): Brush? =
        if (brushProvider != null) {
            // With a provider set, brushes come from per-barcode native queries: state ordinal 1
            // with prediction 0 or 1 gives the tracked brush, prediction 2 the not-in-list brush,
            // and any other prediction throws NoWhenBranchMatchedException; ordinal 2 is
            // unscanned, ordinal 3 uses the filter brush, others give null.
            when (trackedState.ordinal) {
                1 -> when (predictionState.ordinal) {
                    0, 1 -> implHolder._impl().brushForTrackedBarcode(
                        trackedBarcode._impl()
                    )
                        ?.let { Brush.of(it) }
                    2 -> implHolder._impl().brushForTrackedBarcodeNotInList(
                        trackedBarcode._impl()
                    )
                        ?.let { Brush.of(it) }
                    else -> throw NoWhenBranchMatchedException()
                }
                2 -> implHolder._impl().brushForUnscannedTrackedBarcode(
                    trackedBarcode._impl()
                )
                    ?.let { Brush.of(it) }
                3 -> brushFromFilterSettings()
                else -> null
            }
        } else {
            // Without a provider, the configured brush is used, falling back to the native default
            // when Brush.of yields null; ordinal 3 gives null here, since the filter brush is only
            // consulted in the provider branch.
            when (trackedState.ordinal) {
                1 -> when (predictionState.ordinal) {
                    0, 1 -> Brush.of(implHolder._impl().scannedBrush)
                        ?: Brush.of(NativeBarcodeCountBasicOverlay.defaultBrushForTrackedBarcode())
                    2 -> Brush.of(implHolder._impl().notInListBrush)
                        ?: Brush.of(NativeBarcodeCountBasicOverlay.defaultBrushForTrackedBarcodeNotInList())
                    else -> throw NoWhenBranchMatchedException()
                }
                2 -> Brush.of(implHolder._impl().unscannedBrush)
                    ?: Brush.of(NativeBarcodeCountBasicOverlay.defaultBrushForUnscannedTrackedBarcode())
                else -> null
            }
        }

    /**
     * Setting null passes null to the native overlay; other brushes are converted with
     * CoreNativeTypeFactory. The scanned and unscanned brushes below work the same way.
     */
    var notInListBrush: Brush?
        get() = Brush.of(implHolder._impl().notInListBrush)
        set(value) {
            implHolder._impl().setNotInListBrush(value?.let { CoreNativeTypeFactory.convert(it) })
        }

    var scannedBrush: Brush?
        get() = Brush.of(implHolder._impl().scannedBrush)
        set(value) {
            implHolder._impl().setScannedBrush(value?.let { CoreNativeTypeFactory.convert(it) })
        }

    var unscannedBrush: Brush?
        get() = Brush.of(implHolder._impl().unscannedBrush)
        set(value) {
            implHolder._impl().setUnscannedBrush(value?.let { CoreNativeTypeFactory.convert(it) })
        }

    var shouldShowHints: Boolean
        get() = implHolder._impl().isHintsEnabled()
        set(value) {
            implHolder._impl().setHintsEnabled(value)
        }

    /**
     * The visibility flags are stored on the companion-shared button controller, so all overlay
     * instances read and write the same values.
     */
    var isLabelVisible: Boolean
        get() = scanButtons.isLabelVisible
        set(value) {
            scanButtons.isLabelVisible = value
        }

    var isRightButtonVisible: Boolean
        get() = scanButtons.isRightButtonVisible
        set(value) {
            scanButtons.isRightButtonVisible = value
        }

    var isLeftButtonVisible: Boolean
        get() = scanButtons.isLeftButtonVisible
        set(value) {
            scanButtons.isLeftButtonVisible = value
        }

    var isShutterVisible: Boolean
        get() = scanButtons.isShutterVisible
        set(value) {
            scanButtons.isShutterVisible = value
        }

    var isFloating: Boolean
        get() = scanButtons.isFloating
        set(value) {
            scanButtons.isFloating = value
        }

    /**
     * Also kept on the shared hint controller rather than per instance.
     */
    var isHintRunning: Boolean
        get() = hintController.isHintRunning()
        set(value) {
            hintController.setHintRunning(value)
        }

    /**
     * These description and hint setters all write to the shared button controller.
     */
    fun setLabelDescription(text: String) {
        scanButtons.setLabelDescription(text)
    }

    fun setRightButtonDescription(text: String) {
        scanButtons.setRightButtonDescription(text)
    }

    fun setLeftButtonDescription(text: String) {
        scanButtons.setLeftButtonDescription(text)
    }

    fun setShutterDescription(text: String) {
        scanButtons.setShutterDescription(text)
    }

    fun setRightButtonHint(text: String) {
        scanButtons.setRightButtonHint(text)
    }

    fun setLeftButtonHint(text: String) {
        scanButtons.setLeftButtonHint(text)
    }

    fun setShutterHint(text: String) {
        scanButtons.setShutterHint(text)
    }

    @ProxyFunction(
        nativeName = "setFilterSettings",
        property = "filterSettings"
    )
    /**
     * Filter settings and the hint texts below are forwarded to the native overlay through
     * implHolder.
     */
    fun setFilterSettings(barcodeFilterHighlightSettings: BarcodeFilterHighlightSettings?) {
        implHolder.setFilterSettings(barcodeFilterHighlightSettings)
    }

    @ProxyFunction(
        nativeName = "getFilterSettings",
        property = "filterSettings"
    )
    fun getFilterSettings(): BarcodeFilterHighlightSettings? =
        implHolder.getFilterSettings()

    @ProxyFunction
    fun setHintText(text: String) {
        implHolder.setHintText(text)
    }

    @ProxyFunction
    fun setHintTextTwo(text: String) {
        implHolder.setHintTextTwo(text)
    }

    @ProxyFunction
    fun setHintTextThree(text: String) {
        implHolder.setHintTextThree(text)
    }

    @ProxyFunction
    fun setHintTextFour(text: String) {
        implHolder.setHintTextFour(text)
    }

    @ProxyFunction
    fun setHintTextFive(text: String) {
        implHolder.setHintTextFive(text)
    }

    /**
     * The native style the overlay was created with; the highlights read it the first time they
     * are built.
     */
    val style: NativeBarcodeCountBasicOverlayStyle
        @ProxyFunction(
            property = "style"
        )
        get() = implHolder.getStyle()

    /** @suppress */
    @NativeImpl
    override fun _dataCaptureOverlayImpl(): NativeDataCaptureOverlay =
        implHolder._dataCaptureOverlayImpl()

    /** @suppress */
    @NativeImpl
    fun _impl(): NativeBarcodeCountBasicOverlay = implHolder._impl()

    /** @suppress */
    var shouldShowScanAreaGuides: Boolean
        /**
         * Forwarded to the native overlay through implHolder, in both directions.
         */
        @ProxyFunction(
            nativeName = "shouldShowScanAreaGuides",
            property = "shouldShowScanAreaGuides"
        ) get() = implHolder.getShouldShowScanAreaGuides()
        @ProxyFunction(
            nativeName = "setShouldShowScanAreaGuides",
            property = "shouldShowScanAreaGuides"
        ) set(value) {
            implHolder.setShouldShowScanAreaGuides(value)
        }

    /**
     * Holds the overlay weakly, so the shared button controller keeps no strong reference to it;
     * clicks after collection do nothing.
     */
    private class ButtonListener(overlay: BarcodeCountBasicOverlay) : BarcodeCountButtonsController.Listener {

        private val ref = WeakReference(overlay)

        override fun onRightButtonClick() {
            // Order: the mode's scanning phase ends first, then the native overlay hears the exit
            // press, then the highlights are reset.
            val owner = ref.get() ?: return
            owner.countRef?.get()?.endScanningPhase()

            owner._impl().exitButtonPressed()
            owner.highlights?.reset()
        }

        override fun onLeftButtonClick() {
            ref.get()?._impl()?.listButtonPressed()
        }

        override fun onShutterClick() {
            ref.get()?._impl()?.shutterButtonPressed()
        }

        override fun onLabelClick() {
            ref.get()?.clearHighlights()
        }
    }

    /**
     * Brush lookups prefer the user's brushProvider and fall back to the overlay's configured
     * native brush; while the owner is collected, every brush lookup returns null and taps are
     * dropped.
     */
    private class WeakBrushProvider(owner: BarcodeCountBasicOverlay) : BrushProvider,
        OverlayStateListener {

        private val ref = WeakReference(owner)

        override fun onFilteredBarcodeTapped(
            overlay: BarcodeCountBasicOverlay,
            filteredBarcode: TrackedBarcode
        ) {
            ref.get()?.brushProvider?.onFilteredBarcodeTapped(overlay, filteredBarcode)
        }

        override fun onTrackedBarcodeTapped(
            overlay: BarcodeCountBasicOverlay,
            trackedBarcode: TrackedBarcode
        ) {
            ref.get()?.brushProvider?.onTrackedBarcodeTapped(overlay, trackedBarcode)
        }

        override fun brushForScannedBarcode(
            overlay: BarcodeCountBasicOverlay,
            trackedBarcode: TrackedBarcode
        ): Brush? {
            val owner = ref.get() ?: return null
            // The provider comes from the weakly held owner, but the fallback brush comes from the
            // overlay argument.
            return owner.brushProvider?.brushForScannedBarcode(overlay, trackedBarcode)
                ?: overlay._impl().scannedBrush?.let { Brush.of(it) }
        }

        override fun brushForUnscannedBarcode(
            overlay: BarcodeCountBasicOverlay,
            trackedBarcode: TrackedBarcode
        ): Brush? {
            val owner = ref.get() ?: return null
            return owner.brushProvider?.brushForUnscannedBarcode(overlay, trackedBarcode)
                ?: overlay._impl().unscannedBrush?.let { Brush.of(it) }
        }

        override fun brushForBarcodeNotInList(
            overlay: BarcodeCountBasicOverlay,
            trackedBarcode: TrackedBarcode
        ): Brush? {
            val owner = ref.get() ?: return null
            return owner.brushProvider?.brushForBarcodeNotInList(overlay, trackedBarcode)
                ?: overlay._impl().notInListBrush?.let { Brush.of(it) }
        }

        override fun onUnscannedBarcodeTapped(
            overlay: BarcodeCountBasicOverlay,
            trackedBarcode: TrackedBarcode
        ) {
            ref.get()?.brushProvider?.onUnscannedBarcodeTapped(overlay, trackedBarcode)
        }

        override fun onNotInListBarcodeTapped(
            overlay: BarcodeCountBasicOverlay,
            trackedBarcode: TrackedBarcode
        ) {
            ref.get()?.brushProvider?.onNotInListBarcodeTapped(overlay, trackedBarcode)
        }

        /**
         * The listener receives the owner, not the overlay argument.
         */
        override fun onExitButtonTapped(overlay: BarcodeCountBasicOverlay) {
            val owner = ref.get() ?: return
            owner.overlayStateListener?.onExitButtonTapped(owner)
        }

        override fun onListButtonTapped(overlay: BarcodeCountBasicOverlay) {
            val owner = ref.get() ?: return
            owner.overlayStateListener?.onListButtonTapped(owner)
        }
    }

    /**
     * Everything here is shared by all overlay instances: one main-thread handler, the hint,
     * button and progress controllers, and one guidance handler.
     */
    companion object Factory {

        private val handler = Handler(Looper.getMainLooper())

        private val hintController = HintController()

        private val scanButtons = BarcodeCountButtonsController()

        private val progressBar = CountProgressBar()

        /**
         * Maps native guidance callbacks onto the shared controllers; it is not tied to any single
         * overlay instance.
         */
        private val guidanceHandlerWrapper = object : NativeBarcodeCountGuidanceHandler() {

            private fun postHandlerUpdate() {
                // The 300 ms delay lets the full progress bar show before the right button click
                // is triggered.
                handler.postDelayed({
                    triggerRightClick()
                }, 300L)
            }

            private fun triggerRightClick() {
                scanButtons.triggerRightClick()
            }

            override fun setEnableProgressBar(enabled: Boolean) {
                progressBar.setProgressBarEnabled(enabled)
            }

            override fun setEnableShutterAnimation(enabled: Boolean) {
                BarcodeCountButtonsController.animateShutter(scanButtons, enabled)
            }

            override fun setMoveCloserAndRescan(show: Boolean, message: String?) {
                HintController.setMoveCloserAndRescan(hintController, show, message)
            }

            override fun setMoveFurtherAndRescan(show: Boolean, message: String?) {
                HintController.setMoveFurtherAndRescan(hintController, show, message)
            }

            override fun setProgressBarState(progress: Int, max: Int) {
                progressBar.setProgress(progress, max)
                // Progress bar is full
                if (progress != 0 && progress == max) {
                    postHandlerUpdate()
                }
            }

            override fun setScanning(show: Boolean, message: String?) {
                HintController.setScanning(hintController, show, message)
            }

            override fun setScanningProgress(progress: Int) {
                // Converts a percentage to a fraction, so 50 becomes 0.5.
                hintController.setScanningProgress(progress / 100f)
            }

            override fun setShutterDimmed(dimmed: Boolean) {
                // A dimmed shutter animates the left button and label to disabled; undimming
                // re-enables both.
                val enabled = !dimmed
                BarcodeCountButtonsController.animateLeftButton(scanButtons, enabled)
                BarcodeCountButtonsController.animateLabel(scanButtons, enabled)
            }

            override fun setTapToScan(show: Boolean, message: String?) {
                HintController.setTapToScan(hintController, show, message)
            }
        }

        @JvmStatic
        fun create(
            mode: BarcodeCount,
            view: DataCaptureView?,
            style: NativeBarcodeCountBasicOverlayStyle
        ): BarcodeCountBasicOverlay {
            // Runs the shared context check for the mode and view before any overlay is built.
            checkAttachedToSameDataCaptureContext(mode, view) {}
            val overlay = BarcodeCountBasicOverlay(mode, view, style)
            // countRef is still null while addOverlay runs, so any _setDataCaptureView call made
            // then registers nothing with the mode; registration happens below.
            view?.addOverlay(overlay)
            overlay.countRef = WeakReference(mode)
            // Index 0 places the overlay's listeners ahead of any already on the mode.
            mode.internalListeners.add(0, overlay.countListener)
            mode.listListeners.add(0, overlay.captureListObserver)
            return overlay
        }
    }
}
