/*
 * Drives two flows. The access flow checks the cached token, then handles sign-in, sign-up and
 * sign-out. The try-on flow takes a customer photo and a list of jewellery items, and generates
 * results either per item or as one combined set. Access work goes through accessOperation, while
 * generation and retries go through generationOperation, and each launch supplies an onAbort
 * handler that puts the UI into an error state. Before any generation, the shop details are
 * fetched again (refreshing the session once if needed) to check that the shop is active and the
 * daily quota allows it. Results live in GenerationUiState.Done, where individual results keyed by
 * item id sit next to the combined result keyed by COMBINED_RESULT_ID, and each kind of run keeps
 * the other kind's results.
 */
package com.talletia.jewellerytryon.ui

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.talletia.jewellerytryon.access.AccessGateStore
import com.talletia.jewellerytryon.access.AccessRepository
import com.talletia.jewellerytryon.access.AuthResult
import com.talletia.jewellerytryon.access.ShopDetails
import com.talletia.jewellerytryon.ai.GeminiRepository
import com.talletia.jewellerytryon.ai.GenerationOutcome
import com.talletia.jewellerytryon.ai.MultiItemBitmapInput
import com.talletia.jewellerytryon.ai.MultiItemInput
import com.talletia.jewellerytryon.ai.ScaleCalibration
import com.talletia.jewellerytryon.compositing.TaglineOverlay
import com.talletia.jewellerytryon.data.AgeGroupPreset
import com.talletia.jewellerytryon.data.CatalogueEntry
import com.talletia.jewellerytryon.data.CraftsmanshipType
import com.talletia.jewellerytryon.data.FaceCalibration
import com.talletia.jewellerytryon.data.JewelleryCatalogueStore
import com.talletia.jewellerytryon.data.OrnamentType
import com.talletia.jewellerytryon.data.UiPreferences
import com.talletia.jewellerytryon.data.UiPreferencesRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/** Sentinel id for the combined try-on result. */
const val COMBINED_RESULT_ID = -1L

/**
 * True when `used + requested` fits within `limit`. Uses [Long] internally so the sum
 * cannot overflow, and rejects negative counts and non-positive requests.
 */
fun fitsDailyQuota(used: Int, limit: Int, requested: Int): Boolean =
    used >= 0 && limit >= 0 && requested > 0 && used.toLong() + requested <= limit

/**
 * Gets its Context from getApplication(), which it uses for loading photos, catalogue storage,
 * face calibration and the tagline overlay.
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = GeminiRepository()
    private val accessRepository = AccessRepository()
    private val accessGateStore = AccessGateStore(application)
    /**
     * Shared singleton, so any other holder of getInstance sees the same preference flow.
     */
    private val uiPreferencesRepository = UiPreferencesRepository.getInstance(application)
    val uiPreferences: StateFlow<UiPreferences> = uiPreferencesRepository.uiPreferences
    /**
     * The two operations are separate so each can be cancelled on its own. setCustomerPhoto and
     * resetGeneration cancel only generationOperation, while signOut cancels both.
     */
    private val generationOperation = SingleFlightOperation(viewModelScope)
    private val accessOperation = SingleFlightOperation(viewModelScope)

    private val _homeState = MutableStateFlow(HomeUiState())
    val homeState: StateFlow<HomeUiState> = _homeState

    private val _catalogue = MutableStateFlow<List<CatalogueEntry>>(emptyList())
    val catalogue: StateFlow<List<CatalogueEntry>> = _catalogue

    private val _generationState = MutableStateFlow<GenerationUiState>(GenerationUiState.Idle)
    val generationState: StateFlow<GenerationUiState> = _generationState

    private val _accessState = MutableStateFlow<AccessUiState>(AccessUiState.Checking)
    val accessState: StateFlow<AccessUiState> = _accessState

    /**
     * The usage and daily counters stay null until the first successful shop fetch, and signOut
     * sets them back to null.
     */
    private val _usageCount = MutableStateFlow<Int?>(null)
    val usageCount: StateFlow<Int?> = _usageCount

    private val _usageLimit = MutableStateFlow<Int?>(null)
    val usageLimit: StateFlow<Int?> = _usageLimit

    private val _dailyCount = MutableStateFlow<Int?>(null)
    val dailyCount: StateFlow<Int?> = _dailyCount

    private val _dailyLimit = MutableStateFlow<Int?>(null)
    val dailyLimit: StateFlow<Int?> = _dailyLimit

    /**
     * Shop name and phone come from the last shop fetch and are drawn onto every tagged result by
     * TaglineOverlay. They are empty until loaded.
     */
    private val _shopName = MutableStateFlow("")
    val shopName: StateFlow<String> = _shopName

    private val _shopPhone = MutableStateFlow("")
    val shopPhone: StateFlow<String> = _shopPhone
    /**
     * Set only when face calibration succeeds for the current customer photo. While it is null, no
     * ScaleCalibration is sent with generations.
     */
    private val _customerMmPerPixel = MutableStateFlow<Float?>(null)
    val customerMmPerPixel: StateFlow<Float?> = _customerMmPerPixel
    /**
     * Holds the id being retried, which is COMBINED_RESULT_ID for the set result. It is null when
     * no retry is running.
     */
    private val _retryingItemId = MutableStateFlow<Long?>(null)
    val retryingItemId: StateFlow<Long?> = _retryingItemId

    /**
     * Only ever increases, and reset does not touch it, so item ids are never reused for the
     * lifetime of the ViewModel.
     */
    private var nextItemId = 0L
    private var calibrationJob: Job? = null
    /**
     * Set to Set by startSetGeneration. runPendingGeneration reads it once and puts it back to
     * Individual.
     */
    private var pendingGeneration = PendingGeneration.Individual

    fun setAgePreset(preset: AgeGroupPreset) {
        uiPreferencesRepository.setPreset(preset)
    }

    /**
     * UiPreferencesRepository clamps the scale to the range 0.85–1.6.
     */
    fun setFontScale(scale: Float) {
        uiPreferencesRepository.setFontScale(scale)
    }

    fun setHighContrast(enabled: Boolean) {
        uiPreferencesRepository.setHighContrast(enabled)
    }

    /**
     * Does not set Checking itself, because the initial state is already Checking. Without a
     * cached token it shows a clean sign-in form; with one, loadShopAndRoute decides between
     * Granted and Blocked.
     */
    fun checkCachedAccess() {
        accessOperation.launch(onAbort = { _accessState.value = AccessUiState.SignIn("error") }) {
            if (accessGateStore.getCachedAccessToken() == null) {
                _accessState.value = AccessUiState.SignIn()
            } else {
                loadShopAndRoute()
            }
        }
    }

    fun submitSignIn(username: String, password: String) {
        // Blank input is ignored without any state change.
        if (username.isBlank() || password.isBlank()) {
            return
        }
        _accessState.value = AccessUiState.Checking
        accessOperation.launch(onAbort = { _accessState.value = AccessUiState.SignIn("error") }) {
            // The username is trimmed, but the password is sent exactly as typed.
            when (val result = accessRepository.signIn(username.trim(), password)) {
                is AuthResult.Success -> {
                    // Clearing the cached active flag before storing the new session means that if
                    // the shop fetch then fails, loadShopAndRoute falls back to Blocked. Without
                    // this, a Granted flag left by an earlier account would be used.
                    accessGateStore.setActive(false)
                    accessGateStore.setSession(result.session.accessToken, result.session.refreshToken)
                    loadShopAndRoute()
                }
                is AuthResult.InvalidCredentials -> _accessState.value = AccessUiState.SignIn("invalid_credentials")
                is AuthResult.NetworkError -> _accessState.value = AccessUiState.SignIn("no_internet")
                else -> _accessState.value = AccessUiState.SignIn("error")
            }
        }
    }

    /**
     * Returns an empty string when the form is valid. Otherwise it returns an error key, which
     * checkAccessOnline shows through setSignUpError.
     */
    fun validateSignUpInput(
        shopName: String,
        phone: String,
        username: String,
        password: String,
        confirmPassword: String,
        hasLocation: Boolean,
        hasPhoto: Boolean,
    ): String = accessRepository.validateSignUpInput(shopName, phone, username, password, confirmPassword, hasLocation, hasPhoto)

    fun setSignUpError(error: String) {
        _accessState.value = AccessUiState.SignUp(error)
    }

    /** Hides the sign-up form's error once the user edits a field. */
    fun clearAccessError() {
        if (_accessState.value is AccessUiState.SignUp) {
            _accessState.value = AccessUiState.SignUp()
        }
    }

    /**
     * Validates the sign-up form first: an error is shown on the form and nothing is sent.
     * A valid form is submitted with its location and verification photo.
     */
    fun checkAccessOnline(form: SignUpForm, context: Context) {
        val error = validateSignUpInput(
            form.shopName,
            form.phone,
            form.username,
            form.password,
            form.confirmPassword,
            hasLocation = form.shopLatitude != null && form.shopLongitude != null,
            hasPhoto = form.shopPhotoUri != null,
        )
        if (error.isNotEmpty()) {
            setSignUpError(error)
            return
        }
        // Uri.parse and the two !! rely on validateSignUpInput returning an error whenever
        // hasPhoto or hasLocation is false. If it did not, the !! would throw here.
        submitSignUp(
            form.shopName,
            form.phone,
            form.username,
            form.password,
            Uri.parse(form.shopPhotoUri),
            form.shopLatitude!!,
            form.shopLongitude!!,
        )
    }

    fun submitSignUp(
        shopName: String,
        phone: String,
        username: String,
        password: String,
        verificationPhotoUri: Uri,
        latitude: Double,
        longitude: Double,
    ) {
        _accessState.value = AccessUiState.Checking
        accessOperation.launch(onAbort = { _accessState.value = AccessUiState.SignUp("error") }) {
            val context = getApplication<Application>()
            // The photo is decoded and JPEG-compressed on Dispatchers.IO before the network call.
            // A failure there throws out of this block instead of producing an AuthResult.
            val photoJpeg = withContext(Dispatchers.IO, PhotoJpegLambda(context, verificationPhotoUri))
            when (val result = accessRepository.signUp(
                shopName.trim(),
                phone.trim(),
                username.trim(),
                password,
                photoJpeg,
                latitude,
                longitude,
            )) {
                is AuthResult.Success -> {
                    // A successful sign-up stores the session but routes to SignUpSuccess, not to
                    // loadShopAndRoute. The user reaches the app only by going through sign-in
                    // afterwards.
                    accessGateStore.setActive(false)
                    accessGateStore.setSession(result.session.accessToken, result.session.refreshToken)
                    _accessState.value = AccessUiState.SignUpSuccess
                }
                is AuthResult.UsernameTaken -> _accessState.value = AccessUiState.SignUp("username_taken")
                is AuthResult.PhoneTaken -> _accessState.value = AccessUiState.SignUp("phone_taken")
                is AuthResult.NetworkError -> _accessState.value = AccessUiState.SignUp("no_internet")
                else -> _accessState.value = AccessUiState.SignUp("error")
            }
        }
    }

    /** Consumes a sign-up success once sign-in shows, so a later sign-up starts on a fresh form. */
    fun acknowledgeSignUp() {
        if (_accessState.value is AccessUiState.SignUpSuccess) {
            _accessState.value = AccessUiState.SignIn()
        }
    }

    fun recheckAccess() {
        _accessState.value = AccessUiState.Checking
        accessOperation.launch(onAbort = { _accessState.value = AccessUiState.SignIn("error") }) {
            loadShopAndRoute()
        }
    }

    /**
     * reset() clears the try-on state and cancels generation. accessOperation is cancelled next,
     * before a new access launch clears the stored session and empties the counters and shop
     * details.
     */
    fun signOut() {
        reset()
        accessOperation.cancel()
        accessOperation.launch(onAbort = { _accessState.value = AccessUiState.SignIn("error") }) {
            accessGateStore.clear()
            _usageCount.value = null
            _usageLimit.value = null
            _dailyCount.value = null
            _dailyLimit.value = null
            _shopName.value = ""
            _shopPhone.value = ""
            _accessState.value = AccessUiState.SignIn()
        }
    }

    /**
     * details is null when there is no token, when the fetch fails, or when the session refresh
     * fails. In each of those cases the last persisted active flag decides the route.
     */
    private suspend fun loadShopAndRoute() {
        val details = getMyShopWithRefresh()
        if (details == null) {
            // Shop details unavailable: fall back to the last known gate state.
            _accessState.value = if (accessGateStore.getCachedActive()) AccessUiState.Granted else AccessUiState.Blocked
        } else {
            _usageCount.value = details.count
            _usageLimit.value = details.limit
            _dailyCount.value = details.dailyCount
            _dailyLimit.value = details.dailyLimit
            _shopName.value = details.shopName
            _shopPhone.value = details.phone
            // The active flag is persisted so the offline fallback above can use it next time.
            accessGateStore.setActive(details.active)
            _accessState.value = if (details.active) AccessUiState.Granted else AccessUiState.Blocked
        }
    }

    /**
     * Makes one fetch with the cached access token. If that fetch returns null, it refreshes once
     * with the refresh token, saves both new tokens and fetches once more. A missing token, or a
     * refresh that returns null, ends the process with null; there are no further retries.
     */
    private suspend fun getMyShopWithRefresh(): ShopDetails? {
        val accessToken = accessGateStore.getCachedAccessToken() ?: return null
        accessRepository.getMyShop(accessToken)?.let { return it }
        val refreshToken = accessGateStore.getCachedRefreshToken() ?: return null
        val refreshedSession = accessRepository.refreshSession(refreshToken) ?: return null
        accessGateStore.setSession(refreshedSession.accessToken, refreshedSession.refreshToken)
        return accessRepository.getMyShop(refreshedSession.accessToken)
    }

    /**
     * Called only after a successful generation. If there is no token or the server returns null,
     * usageCount is left unchanged. dailyCount is not touched here, so it keeps the value from the
     * last shop fetch.
     */
    private suspend fun incrementGenerationCountBestEffort() {
        val accessToken = accessGateStore.getCachedAccessToken() ?: return
        accessRepository.incrementGenerationCount(accessToken)?.let { updatedCount ->
            _usageCount.value = updatedCount
        }
    }

    /**
     * A new photo cancels generation and the previous calibration, and clears the results and the
     * scale. Results and sizing from the old photo therefore never carry over.
     */
    fun setCustomerPhoto(uri: Uri) {
        generationOperation.cancel()
        calibrationJob?.cancel()
        _generationState.value = GenerationUiState.Idle
        _retryingItemId.value = null
        _homeState.update { it.copy(customerPhotoUri = uri) }
        _customerMmPerPixel.value = null
        calibrationJob = viewModelScope.launch {
            val context = getApplication<Application>()
            // Any failure while decoding or calibrating gives null, so later generations run
            // without scale grounding.
            val mmPerPixel = try {
                val bitmap = withContext(Dispatchers.IO, MmPerPixelBitmapLambda(context, uri))
                try {
                    FaceCalibration.calibrateMmPerPixel(context, bitmap)
                } finally {
                    // The bitmap is needed only to measure the scale, so it is recycled whether or
                    // not calibration succeeds.
                    bitmap.recycle()
                }
            } catch (error: CancellationException) {
                // Cancellation is rethrown so a cancelled job stops instead of being swallowed as
                // a null result.
                throw error
            } catch (error: Exception) {
                null
            }
            // The value is published only if the photo has not changed since this job started.
            // This keeps a late result for photo A from overwriting state that now belongs to
            // photo B, or state that reset has cleared.
            if (_homeState.value.customerPhotoUri == uri) {
                _customerMmPerPixel.value = mmPerPixel
            }
        }
    }

    fun addJewelleryItem(uri: Uri) {
        _homeState.update { state ->
            if (state.jewelleryItems.size >= HomeUiState.MAX_JEWELLERY_ITEMS) {
                return@update state
            }
            // A new item takes the previous item's ornament type. The custom text is carried over
            // only when that type is OTHER, and is empty otherwise.
            val carryOverOrnamentType = state.jewelleryItems.lastOrNull()?.ornamentType
            val carryOverCustomText = state.jewelleryItems.lastOrNull()
                ?.takeIf { it.ornamentType == OrnamentType.OTHER }
                ?.customOrnamentText
                .orEmpty()
            // MutableStateFlow.update can run this lambda again if another update wins the race.
            // In that case nextItemId++ runs again too, so ids stay unique but may skip values.
            state.copy(
                jewelleryItems = state.jewelleryItems +
                    JewelleryItem(
                        id = nextItemId++,
                        photoUri = uri,
                        ornamentType = carryOverOrnamentType,
                        customOrnamentText = carryOverCustomText,
                    ),
            )
        }
    }

    /**
     * An unknown id is a no-op. Existing generation results for the removed item stay in
     * generationState.
     */
    fun removeJewelleryItem(id: Long) {
        _homeState.update { state ->
            state.copy(jewelleryItems = state.jewelleryItems.filterNot { it.id == id })
        }
    }

    fun refreshCatalogue() {
        viewModelScope.launch {
            _catalogue.value = JewelleryCatalogueStore.list(getApplication())
        }
    }

    /**
     * Keeping catalogueId means later boundary photos are written back to this catalogue entry,
     * and setItemOrnamentType does not save the item a second time.
     */
    fun addFromCatalogue(entry: CatalogueEntry) {
        _homeState.update { state ->
            if (state.jewelleryItems.size >= HomeUiState.MAX_JEWELLERY_ITEMS) {
                return@update state
            }
            state.copy(
                jewelleryItems = state.jewelleryItems +
                    JewelleryItem(
                        id = nextItemId++,
                        photoUri = entry.photoUri,
                        ornamentType = entry.ornamentType,
                        customOrnamentText = entry.customOrnamentText,
                        catalogueId = entry.id,
                    ),
            )
        }
    }

    /**
     * Only the catalogue list is refreshed. Home items that already point at this id keep their
     * catalogueId.
     */
    fun removeFromCatalogue(id: Long) {
        viewModelScope.launch {
            JewelleryCatalogueStore.remove(getApplication(), id)
            _catalogue.value = JewelleryCatalogueStore.list(getApplication())
        }
    }

    fun setItemOrnamentType(id: Long, type: OrnamentType) {
        updateItem(id) { it.copy(ornamentType = type) }
        // The item is read after the update, so the save below uses the new type.
        val item = _homeState.value.jewelleryItems.firstOrNull { it.id == id } ?: return
        // For an item that is already catalogued, the type change stays local and is not written
        // back to the catalogue.
        if (item.catalogueId != null) return
        viewModelScope.launch {
            val context = getApplication<Application>()
            // A null id from save leaves the item uncatalogued, so the next type change tries to
            // save it again.
            val newId = JewelleryCatalogueStore.save(context, item.photoUri, type, item.customOrnamentText)
                ?: return@launch
            updateItem(id) { it.copy(catalogueId = newId) }
            _catalogue.value = JewelleryCatalogueStore.list(context)
        }
    }

    fun setItemCustomText(id: Long, text: String) {
        updateItem(id) { it.copy(customOrnamentText = text) }
    }

    fun setItemIncludeInSet(id: Long, include: Boolean) {
        updateItem(id) { it.copy(includeInSet = include) }
    }

    /**
     * Read at generation time by both generateResultForItem and generateSetResult, so it affects
     * only runs started or retried after this call.
     */
    fun setModernStyle(modernStyle: Boolean) {
        _homeState.value = _homeState.value.copy(modernStyle = modernStyle)
    }

    /**
     * Replaces the item photo with the traced image and keeps the trace's pixel bounding box for
     * coin calibration. The real size is cleared because it was measured against the old box.
     * originalPhotoUri is left unchanged so revertBoundaryPhoto can restore it.
     */
    fun applyBoundaryPhoto(id: Long, result: BoundaryTraceResult) {
        updateItem(id) {
            it.copy(
                photoUri = result.uri,
                boundaryTraced = true,
                traceBboxWidthPx = result.bboxWidthPx,
                traceBboxHeightPx = result.bboxHeightPx,
                realWidthMm = null,
                realHeightMm = null,
            )
        }
        // Only items linked to the catalogue get their stored photo updated.
        val catalogueId = _homeState.value.jewelleryItems
            .firstOrNull { it.id == id }
            ?.catalogueId
            ?: return
        viewModelScope.launch {
            val context = getApplication<Application>()
            JewelleryCatalogueStore.updatePhoto(context, catalogueId, result.uri)
            _catalogue.value = JewelleryCatalogueStore.list(context)
        }
    }

    /**
     * With the trace box cleared, applyCoinCalibration returns early until a new trace is applied.
     */
    fun revertBoundaryPhoto(id: Long) {
        updateItem(id) {
            it.copy(
                photoUri = it.originalPhotoUri,
                boundaryTraced = false,
                traceBboxWidthPx = null,
                traceBboxHeightPx = null,
                realWidthMm = null,
                realHeightMm = null,
            )
        }
    }

    // Derive item size from a coin photographed beside this ornament: the coin's bounding-box
    // size gives mm per pixel, then the trace's pixel bbox converts to real-world mm, feeding
    // the ScaleCalibration used during generation. Silently no-ops when anything is missing
    // or the coin measured zero pixels (avoids dividing by zero).
    fun applyCoinCalibration(
        id: Long,
        coinDiameterMm: Float,
        coinBboxWidthPx: Float,
        coinBboxHeightPx: Float,
    ) {
        // Worked example: a 25 mm coin with a 100×100 px box gives a diameter of 100 px, so 0.25
        // mm per pixel. A trace of 80×40 px then becomes 20×10 mm.
        val item = _homeState.value.jewelleryItems.firstOrNull { it.id == id } ?: return
        val traceWidthPx = item.traceBboxWidthPx ?: return
        val traceHeightPx = item.traceBboxHeightPx ?: return

        // Reject non-positive AND non-finite inputs: a NaN/Infinity bbox would otherwise slip
        // past the zero checks below (NaN <= 0 is false) and persist a garbage realWidthMm.
        val allValues = listOf(coinDiameterMm, coinBboxWidthPx, coinBboxHeightPx, traceWidthPx, traceHeightPx)
        if (allValues.any { !it.isFinite() || it <= 0f }) return

        // This is the mean of width and height, for example 100 and 90 give 95. Halving each value
        // before adding keeps two very large finite values from summing to Infinity.
        val coinDiameterPx = coinBboxWidthPx / 2f + coinBboxHeightPx / 2f
        // Guard the averaged diameter as well as the individual values.
        if (coinDiameterPx <= 0f) return

        val mmPerPixel = coinDiameterMm / coinDiameterPx
        val realWidthMm = traceWidthPx * mmPerPixel
        val realHeightMm = traceHeightPx * mmPerPixel
        // The products can still overflow to Infinity or underflow to zero, for example when
        // mmPerPixel is tiny, so the results are checked before they are stored.
        if (!realWidthMm.isFinite() || !realHeightMm.isFinite() || realWidthMm <= 0f || realHeightMm <= 0f) {
            return
        }

        updateItem(id) { it.copy(realWidthMm = realWidthMm, realHeightMm = realHeightMm) }
    }

    fun setCraftsmanship(id: Long, type: CraftsmanshipType) {
        updateItem(id) { it.copy(craftsmanshipType = type) }
    }

    /**
     * Passing null clears the weight.
     */
    fun setWeightGrams(id: Long, grams: Float?) {
        updateItem(id) { it.copy(weightGrams = grams) }
    }

    /**
     * Replaces the item whose id matches and leaves every other item untouched. An unknown id
     * leaves the list unchanged.
     */
    private fun updateItem(id: Long, transform: (JewelleryItem) -> JewelleryItem) {
        _homeState.update { state ->
            state.copy(
                jewelleryItems = state.jewelleryItems.map { item ->
                    if (item.id == id) transform(item) else item
                },
            )
        }
    }

    /**
     * Decodes the image on Dispatchers.IO through LoadPhotoLambda each time it is called. Nothing
     * is cached here.
     */
    private suspend fun loadPhoto(context: Application, uri: Uri): Bitmap =
        withContext(Dispatchers.IO, LoadPhotoLambda(context, uri))

    // An exception thrown outside the outcome mapping (e.g. a bitmap recycled mid-flight) would
    // otherwise escape the single-flight operation. Recovering here maps it to that item's own
    // Error result; cancellation still propagates.
    private suspend fun recoverResult(itemId: Long, block: suspend () -> JewelleryResult): JewelleryResult =
        try {
            block()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Every unexpected exception is reported with the same "no_image" key, whatever its
            // cause.
            JewelleryResult(itemId, ItemResult.Error("no_image"))
        }

    // Generates a single ornament (one API call), applies the tagline, and returns the result.
    internal suspend fun generateResultForItem(
        context: Application,
        customerBitmap: Bitmap,
        item: JewelleryItem,
    ): JewelleryResult {
        // An item with no ornament type gets an error without any API call or photo load.
        val ornamentType = item.ornamentType
            ?: return JewelleryResult(item.id, ItemResult.Error("no_image"))
        // The photo is loaded before the prompt is built, so a decode failure throws out of this
        // method. In generate, recoverResult turns that into the item's error.
        val ornamentBitmap = loadPhoto(context, item.photoUri)
        // Size grounding is only sent when both the customer's face scale and this item's real
        // size are known; otherwise pairedScale stays null.
        val mmPerPixel = _customerMmPerPixel.value
        val realWidthMm = item.realWidthMm
        val realHeightMm = item.realHeightMm
        // If either side is unknown, for example calibration failed or no coin was measured,
        // pairedScale is null.
        val pairedScale = if (mmPerPixel != null && realWidthMm != null && realHeightMm != null) {
            ScaleCalibration(mmPerPixel, realWidthMm, realHeightMm)
        } else {
            null
        }
        val generation = repository.generateComposite(
            customerBitmap,
            ornamentBitmap,
            ornamentType,
            item.customOrnamentText,
            pairedScale,
            _homeState.value.modernStyle,
            item.weightGrams,
            item.craftsmanshipType,
            item.sizeAdjustmentPercent,
        )
        val result = when (generation) {
            is GenerationOutcome.Success -> {
                // Tagline is decoration, not required for success — fall back to a fixed
                // line when it can't be generated.
                incrementGenerationCountBestEffort()
                val tagline = when (val taggingOutcome = repository.generateTagline(ornamentType)) {
                    is GenerationOutcome.Success -> taggingOutcome.value
                    else -> "आप पर यह बेहद खूबसूरत लग रहा है"
                }
                // The shop name and phone are taken from the current flows at the moment the
                // result is produced.
                val taggedBitmap = TaglineOverlay.apply(
                    context,
                    generation.value,
                    tagline,
                    shopName = _shopName.value,
                    phone = _shopPhone.value,
                )
                ItemResult.Success(taggedBitmap, tagline)
            }
            else -> ItemResult.Error(errorMessage(generation))
        }
        return JewelleryResult(item.id, result)
    }

    // Generates the given set items in one call and applies the tagline;
    // the result's itemId is -1, which marks the combined set result.
    private suspend fun generateSetResult(
        context: Application,
        customerBitmap: Bitmap,
        setItems: List<JewelleryItem>,
    ): JewelleryResult {
        // Items without an ornament type are left out silently, and the photos of the rest are
        // loaded one after another.
        val multiItems = setItems.mapNotNull { item ->
            val ornamentType = item.ornamentType ?: return@mapNotNull null
            MultiItemBitmapInput(
                bitmap = loadPhoto(context, item.photoUri),
                input = MultiItemInput(
                    ornamentType = ornamentType,
                    customPlacementText = item.customOrnamentText,
                    weightGrams = item.weightGrams,
                    craftsmanshipType = item.craftsmanshipType,
                    sizeAdjustmentPercent = item.sizeAdjustmentPercent,
                ),
            )
        }
        val multiGeneration = repository.generateMultiComposite(customerBitmap, multiItems, _homeState.value.modernStyle)
        val result = when (multiGeneration) {
            is GenerationOutcome.Success -> {
                // Tagline is decoration, not required for success — fall back to a fixed
                // line when it can't be generated.
                incrementGenerationCountBestEffort()
                // A null type asks for a tagline that is not tied to any single ornament.
                val tagline = when (val taggingOutcome = repository.generateTagline(null)) {
                    is GenerationOutcome.Success -> taggingOutcome.value
                    else -> "आप पर यह बेहद खूबसूरत लग रहा है"
                }
                val taggedBitmap = TaglineOverlay.apply(
                    context,
                    multiGeneration.value,
                    tagline,
                    shopName = _shopName.value,
                    phone = _shopPhone.value,
                )
                ItemResult.Success(taggedBitmap, tagline)
            }
            else -> ItemResult.Error(errorMessage(multiGeneration))
        }
        // The result is keyed by COMBINED_RESULT_ID so it can sit next to individual results
        // without clashing with real item ids, which start at 0.
        return JewelleryResult(COMBINED_RESULT_ID, result)
    }

    /**
     * The percentage is stored even when the retry below returns early, for example when no Done
     * state exists yet. It then applies to the next generate.
     */
    fun refineScaleForItem(itemId: Long, percentage: Int) {
        updateItem(itemId) { it.copy(sizeAdjustmentPercent = percentage) }
        retryItem(itemId)
    }

    /**
     * Works only on an existing Done state and only for an id that already has a result there,
     * including COMBINED_RESULT_ID for the set. The current results are captured before launch,
     * and only the matching entry is replaced.
     */
    fun retryItem(itemId: Long) {
        val photoUri = _homeState.value.customerPhotoUri ?: return
        val currentDoneState = _generationState.value as? GenerationUiState.Done ?: return
        val existingResults = currentDoneState.results

        if (existingResults.none { it.itemId == itemId }) {
            return
        }

        // If aborted, only the retried entry becomes a "no_image" error and the other results are
        // kept.
        generationOperation.launch(
            onAbort = { _ ->
                _generationState.value = GenerationUiState.Done(
                    existingResults.map { result ->
                        if (result.itemId == itemId) {
                            JewelleryResult(itemId, ItemResult.Error("no_image"))
                        } else {
                            result
                        }
                    },
                )
            },
            onFinished = { _retryingItemId.value = null },
        ) {
            _retryingItemId.value = itemId
            // Unlike generate, the fetched counts are not published to the usage flows here. They
            // are used only for this check.
            val details = getMyShopWithRefresh()
            val quotaError = when {
                details == null -> "no_internet"
                !details.active -> "access_inactive"
                // For example, with dailyCount 10 and dailyLimit 10, adding 1 does not fit, so the
                // entry shows "daily_limit".
                !fitsDailyQuota(details.dailyCount, details.dailyLimit, 1) -> "daily_limit"
                else -> null
            }
            if (quotaError != null) {
                _generationState.value = GenerationUiState.Done(
                    existingResults.map { result ->
                        if (result.itemId == itemId) {
                            JewelleryResult(itemId, ItemResult.Error(quotaError))
                        } else {
                            result
                        }
                    },
                )
                return@launch
            }

            val context = getApplication<Application>()
            val customerBitmap = loadPhoto(context, photoUri)
            val newResult = if (itemId != COMBINED_RESULT_ID) {
                val targetItem = _homeState.value.jewelleryItems.firstOrNull { it.id == itemId }
                // The item was removed after its result was shown. The marker is cleared and the
                // Done state is left unchanged.
                if (targetItem == null) {
                    _retryingItemId.value = null
                    return@launch
                }
                generateResultForItem(context, customerBitmap, targetItem)
            } else {
                // The set is rebuilt from the current included, complete items, so it can differ
                // from the set that produced the original result.
                val setItems = _homeState.value.jewelleryItems.filter { it.includeInSet && it.isComplete }
                generateSetResult(context, customerBitmap, setItems)
            }

            _generationState.value = GenerationUiState.Done(
                existingResults.map { result ->
                    if (result.itemId == itemId) {
                        newResult
                    } else {
                        result
                    }
                },
            )
            _retryingItemId.value = null
        }
    }

    /**
     * Only records the request. Nothing runs until runPendingGeneration is called.
     */
    fun startSetGeneration() {
        pendingGeneration = PendingGeneration.Set
    }

    fun runPendingGeneration() {
        val pending = pendingGeneration
        // The flag is reset before dispatching, so the next call runs an individual generation
        // unless startSetGeneration is called again.
        pendingGeneration = PendingGeneration.Individual
        when (pending) {
            PendingGeneration.Individual -> generate()
            PendingGeneration.Set -> generateSet()
        }
    }

    fun generate() {
        // Input guard from snapshot before flipping to Loading, so a premature call
        // can't strand the UI on a spinner.
        val snapshot = _homeState.value
        // The input is checked from the snapshot before the state moves to Loading, so an
        // incomplete screen shows InputRequired instead of a spinner.
        if (!snapshot.canGenerate) {
            _generationState.value = GenerationUiState.InputRequired
            return
        }
        val photoUri = snapshot.customerPhotoUri ?: return
        // Every item is generated, including those without an ornament type. Those items end up as
        // "no_image" errors.
        val items = snapshot.jewelleryItems
        if (items.isEmpty()) {
            return
        }

        val currentSetResults = (_generationState.value as? GenerationUiState.Done)?.results.orEmpty()
        // A combined set result from an earlier run is kept and placed before the new individual
        // results.
        val existingSetResults = currentSetResults.filter { it.itemId == COMBINED_RESULT_ID }

        // If aborted, each item gets a "no_image" error, and any previous set result is kept.
        generationOperation.launch(
            onAbort = {
                _generationState.value = GenerationUiState.Done(
                    existingSetResults + items.map {
                        JewelleryResult(it.id, ItemResult.Error("no_image"))
                    },
                )
            },
        ) {
            // Progress starts at 1/N before the shop check, so the spinner already shows while the
            // network call runs.
            _generationState.value = GenerationUiState.Loading(current = 1, total = items.size)

            val details = getMyShopWithRefresh()
            if (details == null) {
                _generationState.value = GenerationUiState.AccessUnavailable
                return@launch
            }

            // Persisting the active flag keeps the offline fallback in loadShopAndRoute up to
            // date.
            accessGateStore.setActive(details.active)
            if (!details.active) {
                _generationState.value = GenerationUiState.Blocked
                return@launch
            }
            _usageCount.value = details.count
            _usageLimit.value = details.limit
            _dailyCount.value = details.dailyCount
            _dailyLimit.value = details.dailyLimit
            // Quota is checked for every item at once. For example, with 8 used out of 10 and 3
            // items, 11 is more than 10, so DailyCapReached is shown and nothing is generated.
            if (!fitsDailyQuota(details.dailyCount, details.dailyLimit, items.size)) {
                _generationState.value = GenerationUiState.DailyCapReached(details.dailyLimit)
                return@launch
            }

            val context = getApplication<Application>()
            // Decoded once per generation rather than stored in the state.
            val customerBitmap = loadPhoto(context, photoUri)
            val results = mutableListOf<JewelleryResult>()
            // Items run one after another, and the Loading state counts up with each item, for
            // example 1/3, then 2/3, then 3/3.
            items.forEachIndexed { index, item ->
                _generationState.value = GenerationUiState.Loading(current = index + 1, total = items.size)
                // recoverResult keeps a failure in one item from abandoning the items after it.
                results += recoverResult(item.id, GenerateResultLambda(this@AppViewModel, context, customerBitmap, item))
            }
            _generationState.value = GenerationUiState.Done(existingSetResults + results)
        }
    }

    fun generateSet() {
        val snapshot = _homeState.value
        val setItems = snapshot.jewelleryItems.filter { it.includeInSet && it.isComplete }
        val photoUri = snapshot.customerPhotoUri
        // A combined result needs a photo and at least two included, complete items. Anything less
        // shows InputRequired.
        if (photoUri == null || setItems.size < 2) {
            _generationState.value = GenerationUiState.InputRequired
            return
        }

        // Earlier individual results are kept. Only the previous combined result is replaced.
        val currentIndividualResults = (_generationState.value as? GenerationUiState.Done)?.results.orEmpty()
            .filterNot { it.itemId == COMBINED_RESULT_ID }

        generationOperation.launch(
            onAbort = {
                _generationState.value = GenerationUiState.Done(
                    currentIndividualResults + JewelleryResult(COMBINED_RESULT_ID, ItemResult.Error("no_image")),
                )
            },
        ) {
            _generationState.value = GenerationUiState.Loading(current = 1, total = 1)

            val details = getMyShopWithRefresh()
            if (details == null) {
                _generationState.value = GenerationUiState.AccessUnavailable
                return@launch
            }

            accessGateStore.setActive(details.active)
            if (!details.active) {
                _generationState.value = GenerationUiState.Blocked
                return@launch
            }
            _usageCount.value = details.count
            _usageLimit.value = details.limit
            _dailyCount.value = details.dailyCount
            _dailyLimit.value = details.dailyLimit
            // The whole set counts as one generation against the daily quota.
            if (!fitsDailyQuota(details.dailyCount, details.dailyLimit, 1)) {
                _generationState.value = GenerationUiState.DailyCapReached(details.dailyLimit)
                return@launch
            }
            _generationState.value = GenerationUiState.Loading(current = 1, total = 1)

            val context = getApplication<Application>()
            val customerBitmap = loadPhoto(context, photoUri)
            // Unlike the per-item path, this call is not wrapped in recoverResult.
            val setResult = generateSetResult(context, customerBitmap, setItems)
            _generationState.value = GenerationUiState.Done(currentIndividualResults + setResult)
        }
    }

    // Cancels any in-flight generation and calibration and returns the ViewModel to a fresh state.
    fun reset() {
        generationOperation.cancel()
        calibrationJob?.cancel()
        _retryingItemId.value = null
        pendingGeneration = PendingGeneration.Individual
        _generationState.value = GenerationUiState.Idle
        // The fresh HomeUiState clears the photo and the items. nextItemId keeps counting so new
        // ids never collide with old ones.
        _homeState.value = HomeUiState()
        _customerMmPerPixel.value = null
    }

    // Cancels an in-flight generation chain and returns to the idle (input) state.
    fun resetGeneration() {
        generationOperation.cancel()
        _retryingItemId.value = null
        _generationState.value = GenerationUiState.Idle
    }

    /**
     * A Failed outcome uses its exception message, falling back to "unknown_error". Success maps
     * to an empty string, but both callers handle Success before calling this.
     */
    private fun errorMessage(outcome: GenerationOutcome<*>): String =
        when (outcome) {
            is GenerationOutcome.NoInternet -> "no_internet"
            is GenerationOutcome.NoImageReturned -> "no_image"
            is GenerationOutcome.Failed -> outcome.cause.message ?: "unknown_error"
            is GenerationOutcome.Success -> ""
        }

    /**
     * Records which kind of run runPendingGeneration should start next.
     */
    private enum class PendingGeneration {
        Individual,
        Set,
    }
}
