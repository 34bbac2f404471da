/*
 * Defines a fixed catalogue of jewellery pieces and the text each piece needs for a try-on photo.
 * Each entry pairs a Devanagari label with English phrases that describe where the piece sits, how
 * the model should pose and which body region is shown. Each entry also has a Hindi photo tip and
 * a flag for whether the piece is worn on the face, ears or neck. The entries hold constant data
 * and have no behaviour or shared state; their declaration order sets the order of values() and
 * each ordinal. Every placementInstruction starts with a positional phrase such as "around", "on"
 * or "along", and every non-null bodyPartLabel starts with "the" or "both", so each reads as part
 * of a longer sentence.
 */
package com.talletia.jewellerytryon.data

/**
 * A specific Indian traditional jewellery ornament. Each carries its Hindi
 * label, the placement instruction, pose and camera guidance for the photo.
 */
enum class OrnamentType(
    val hindiLabel: String,
    val placementInstruction: String,
    val posePrompt: String?,
    val cameraHint: String?,
    val isFaceAdjacent: Boolean,

    /** Body region the ornament is worn on. */
    val bodyPartLabel: String?
) {
    /**
     * The first two arguments are positional (hindiLabel, placementInstruction) and the rest are
     * named. Set entries such as this one put matching earrings into the placement text, so their
     * bodyPartLabel also lists the ears. The pose asks for hair swept back so both ears show.
     */
    CHOKE_SET("चोक सेट / चोकर सेट", "snugly around the lower base of the neck as a choker, accompanied by matching gold earrings/jhumkis on both ears",
        posePrompt = "Model faces the camera directly with a poised, graceful expression. Chin lifted slightly so the entire neck and lower throat are clearly visible. Shoulders relaxed and open. Hair swept back to reveal the matching earrings on both ears. Tight close-up on neck and jawline.",
        cameraHint = "चेहरे और पूरी गर्दन की साफ फोटो लें", isFaceAdjacent = true, bodyPartLabel = "the neckline and ears"),

    /**
     * The earring phrasing here matches CHOKE_SET, but the pose frames the collarbone and upper
     * chest instead of the jawline, because this piece sits lower on the neck.
     */
    HAAR_SET("ब्राइडल हार सेट / नेकलेस सेट", "around the neck resting naturally along the collarbone, accompanied by matching gold earrings on both ears",
        posePrompt = "Model faces the camera directly with a warm, natural smile. Chin lifted slightly, shoulders open so the neckline, collarbone, and upper chest are clearly visible. Frame as a tight close-up on the neck, chest, and ears.",
        cameraHint = "चेहरे, गर्दन और छाती की साफ फोटो लें", isFaceAdjacent = true, bodyPartLabel = "the neckline, collarbone, and ears"),

    /**
     * This entry differs from the other neck pieces by its "high on the neck" placement. Its pose
     * allows a three-quarter angle as well as a frontal one.
     */
    GULBANDH("गुलबंद", "high on the neck as a traditional gulbandh collar, sitting flush against the neck skin",
        posePrompt = "Model's chin lifted slightly, neck straight and elongated. Direct frontal or gentle three-quarter angle showcasing the high gulbandh band clearly against the neck.",
        cameraHint = "गर्दन की साफ क्लोज़-अप फोटो लें", isFaceAdjacent = true, bodyPartLabel = "the neck"),

    /**
     * The placement, pose and body part match NECKLACE and PENDANT closely, but the wording is its
     * own. Editing one entry does not change the others.
     */
    HAAR_KANTHI("हार / कंठी", "around the neck, resting gracefully along the clavicle and collarbone curve",
        posePrompt = "Model faces the camera directly with an open, elegant posture. Shoulders back and open so the collarbone curve is clearly defined. Close-up on neck and upper chest.",
        cameraHint = "चेहरे और गर्दन की साफ फोटो लें", isFaceAdjacent = true, bodyPartLabel = "the neckline and collarbone"),

    /**
     * The pose asks for the neck clear of hair, so the petal drops over the collarbone are not
     * hidden.
     */
    CHAMPAKALI("चंपाकली हार", "around the neck radiating petal/floral gold drops naturally over the collarbone",
        posePrompt = "Model facing forward with relaxed shoulders, neck clear of hair. Close-up on the neck and collarbone showcasing the radiating floral petals.",
        cameraHint = "गर्दन और कॉलरबोन की साफ फोटो लें", isFaceAdjacent = true, bodyPartLabel = "the neckline and collarbone"),

    /**
     * This is the longest drape in the catalogue. Its placement runs to the midriff and its pose
     * frames from the neck to the upper abdomen, so it asks for a torso shot rather than a neck
     * close-up. It is still flagged as face-adjacent.
     */
    RANI_HAAR("रानी हार / सीता हार (लंबा हार)", "around the neck as an elongated cascading royal haar, draping down to the lower chest and midriff",
        posePrompt = "Model upright, shoulders open, torso elongated so the long necklace drape is fully visible from neck down to mid-chest. Frame tightly on the torso from neck to upper abdomen.",
        cameraHint = "गर्दन और पूरी छाती की फोटो लें", isFaceAdjacent = true, bodyPartLabel = "the neck and chest torso"),

    /**
     * The bodyPartLabel here names the ornament's shape rather than only a region, unlike the
     * other neck entries.
     */
    HANSULI("हंसुली / हसली", "around the neck resting as a rigid solid gold torque collar firmly over the collarbones",
        posePrompt = "Model's neck elongated, chin lifted, shoulders broad and relaxed. Frame tight on the neck base and clavicle.",
        cameraHint = "गर्दन और कॉलरबोन की साफ फोटो लें", isFaceAdjacent = true, bodyPartLabel = "the collarbone torque"),

    /**
     * This is the set form of MANGALSUTRA. It adds earrings to the placement, ears to the camera
     * tip and "and ears" to the body part, and it asks for hair pulled back from the ears.
     */
    MANGALSUTRA_SET("मंगलसूत्र सेट", "around the neck with the black-and-gold beaded tanmaniya centered on the upper chest, with matching gold tops/earrings on both ears",
        posePrompt = "Model faces forward with a serene, dignified expression. Neckline open, hair pulled back from ears. Close-up on neck, ears, and upper chest.",
        cameraHint = "चेहरे, कान और गर्दन की फोटो लें", isFaceAdjacent = true, bodyPartLabel = "the neckline and ears"),

    /**
     * This single-piece form mentions no earrings, so its bodyPartLabel is just the neckline.
     */
    MANGALSUTRA("मंगलसूत्र / तन्मनिया", "around the neck as a traditional mangalsutra chain with centerpiece resting on the upper chest",
        posePrompt = "Model faces the camera directly with a calm, dignified expression. Chin lifted slightly, shoulders open so the neckline is clearly visible where the mangalsutra rests. Tight close-up on neck and chest.",
        cameraHint = "गर्दन की साफ फोटो लें", isFaceAdjacent = true, bodyPartLabel = "the neckline"),

    /**
     * The set form of PENDANT adds earrings to the placement and both ears to the pose, camera tip
     * and body part.
     */
    PENDANT_SET("पेंडल सेट / लॉकेट सेट", "around the neck with the gold pendant centered in the collarbone hollow, with matching earrings/tops on both ears",
        posePrompt = "Model faces forward with a gentle smile. Neckline clear, hair swept back to show both ears. Close-up on neck and ears.",
        cameraHint = "चेहरे, कान और गर्दन की साफ फोटो लें", isFaceAdjacent = true, bodyPartLabel = "the neckline, collarbone, and ears"),

    /**
     * The posePrompt is the same string as NECKLACE's, so both produce the same pose guidance.
     */
    PENDANT("पेंडेंट / लॉकेट", "around the neck, pendant resting at the center of the collarbone hollow",
        posePrompt = "Model faces the camera directly with a warm, natural smile. Chin lifted slightly, shoulders back and open so the neckline and collarbone are clearly visible. Close-up on neck and upper chest.",
        cameraHint = "गर्दन की साफ फोटो लें", isFaceAdjacent = true, bodyPartLabel = "the neckline and collarbone"),

    /**
     * This entry has the shortest neck pose of the catalogue and no collarbone detail.
     */
    CHAIN("सोने की चेन / जंजीर", "around the neck draped naturally as a continuous gold chain",
        posePrompt = "Model facing forward, neck relaxed and exposed. Frame tightly on neck and upper chest.",
        cameraHint = "गर्दन की साफ फोटो लें", isFaceAdjacent = true, bodyPartLabel = "the neckline"),

    /**
     * Ear entries all use "both ears" as bodyPartLabel. Their poses turn the head to a
     * three-quarter angle so one ear and the jawline face the camera.
     */
    JHUMKI("झुमका / झुमकी", "on both ears, worn through naturally pierced earlobes, bell dome dangling gracefully alongside the jawline",
        posePrompt = "Model's head is turned to a three-quarter angle so the ear and jawline are clearly visible. Hair swept back clear of the ear. The jhumka passes naturally through the pierced earlobe. Frame tightly on ear and jawline.",
        cameraHint = "चेहरे की फोटो, कान साफ दिखें", isFaceAdjacent = true, bodyPartLabel = "both ears"),

    /**
     * The pose asks for hair tied back rather than swept aside, and the close-up takes in the neck
     * contour because the piece hangs toward the jaw.
     */
    CHANDBALI("चांदबाली / झाली", "on both ears, worn through naturally pierced earlobes, crescent chandelier dangling towards jaw angle",
        posePrompt = "Model's head turned slightly to showcase the full crescent profile of the chandbali. Hair tied back. Tight close-up on ear and neck contour.",
        cameraHint = "चेहरे की फोटो, कान साफ दिखें", isFaceAdjacent = true, bodyPartLabel = "both ears"),

    /**
     * This stud entry sits flush on the lobe, so both the pose and the camera tip ask for a tight
     * ear close-up instead of the jawline.
     */
    BOONDE_TOPS("बूंदे / टॉप्स (स्टड्स)", "on both earlobes, sitting flush within the contour of the lower lobe",
        posePrompt = "Model's head turned at three-quarter angle, earlobe unobstructed by hair. Frame tightly on ear.",
        cameraHint = "कान की क्लोज़-अप फोटो लें", isFaceAdjacent = true, bodyPartLabel = "both ears"),

    /**
     * The pose turns the head only slightly, so the circular hoop shows in profile.
     */
    BALI_KUNDAL("बाली / कुंडल", "on both earlobes, looped naturally through the pierced lobe as circular gold hoops",
        posePrompt = "Model's head turned slightly to reveal the circular loop and profile of the gold bali. Hair swept behind ear.",
        cameraHint = "कान की क्लोज़-अप फोटो लें", isFaceAdjacent = true, bodyPartLabel = "both ears"),

    /**
     * The placement runs past the jawline, so the pose clears hair from both the neck and the ear.
     */
    SUI_DHAGA("सुई-धागा / लटकन", "threaded through the earlobe piercing, delicate gold chain dangling gracefully past the jawline",
        posePrompt = "Model's head turned at three-quarter angle, hair completely cleared from neck and ear so the delicate chain drop is visible.",
        cameraHint = "कान और जबड़े की साफ फोटो लें", isFaceAdjacent = true, bodyPartLabel = "both ears"),

    /**
     * The forehead entries need a frontal, symmetric face. The centre parting and an uncovered
     * glabella are named explicitly because the pendant sits there.
     */
    MAANG_TIKKA("मांग टीका / टीका", "along the center hair parting with the gold pendant centered on the forehead (glabella)",
        posePrompt = "Model faces the camera directly. Hair parted neatly down the center. Forehead clearly visible with no loose hair covering the glabella point. Close-up on face and forehead.",
        cameraHint = "चेहरे और माथे की सीधी फोटो लें", isFaceAdjacent = true, bodyPartLabel = "the forehead and hairline"),

    /**
     * This entry shares its bodyPartLabel with MAANG_TIKKA but adds the full hairline from ear to
     * ear, so the pose asks for the whole hairline to be clear.
     */
    MATHA_PATTI("माथा पट्टी / बेंदी", "framing the front hairline from above both ears across the forehead with the central tikka at the glabella",
        posePrompt = "Model faces camera directly with symmetric posture. Hairline completely clear. Close-up on face framing the upper hairline.",
        cameraHint = "चेहरे और पूरे माथे की साफ फोटो लें", isFaceAdjacent = true, bodyPartLabel = "the forehead and hairline"),

    /**
     * The placement is fixed to the left side. The pose turns the head to the right so the left
     * temple faces the camera, and the camera tip names the left side too.
     */
    JHOOMAR_PASSA("झूमर / पासा", "pinned onto the left temple hair, cascading delicately over the left side of the forehead",
        posePrompt = "Model's head turned slightly to the right to showcase the left temple and side hairline clearly. Hair neatly styled.",
        cameraHint = "चेहरे के बाईं ओर (Left Side) की फोटो लें", isFaceAdjacent = true, bodyPartLabel = "the left temple and hairline"),

    /**
     * The placement is also on the left, so the pose shows the left side of the nose and the
     * close-up takes in the ear where the chain ends.
     */
    NATH_NATHNI("नथ / नथनी", "worn on the left nostril with delicate gold chain extending and securing to the hair above the ear",
        posePrompt = "Model's face turned to a three-quarter angle showing the left side of the nose and cheek clearly. Close-up on nose, cheek, and ear.",
        cameraHint = "चेहरे के क्लोज़-अप की फोटो लें (बाईं तरफ)", isFaceAdjacent = true, bodyPartLabel = "the nose and cheek"),

    /**
     * This entry shares its posePrompt and bodyPartLabel with NOSE_PIN, but its camera tip asks
     * for a nose close-up where NOSE_PIN asks for a face close-up.
     */
    LAUNG_KEEL("लौंग / नाक की कील", "on the side of the nostril alar crease, worn through a naturally pierced nostril",
        posePrompt = "Model's face in three-quarter profile showing nostril clearly. Frame tightly on nose.",
        cameraHint = "नाक की क्लोज़-अप फोटो लें", isFaceAdjacent = true, bodyPartLabel = "the side of the nose"),

    /**
     * This is the first entry with isFaceAdjacent false. Every hand, wrist, arm and waist entry
     * after it is false too, while every neck, ear, forehead and nose entry is true.
     */
    HATHPHOOL("हाथफूल / हथफूल", "around the wrist with delicate gold connector chains running along the back of the hand to the finger rings",
        posePrompt = "Back of the hand facing the camera at chest height, fingers relaxed and extended naturally. Frame tight on wrist and back of hand.",
        cameraHint = "हाथ के पिछले हिस्से और कलाई की फोटो लें", isFaceAdjacent = false, bodyPartLabel = "the back of the hand and wrist"),

    /**
     * Wrist entries share the same raised-arm, chest-height pose. This one rotates the wrist
     * outward so the kada's circumference is visible.
     */
    SONE_KA_KADA("सोने का कड़ा / गोखरू कड़ा", "around the wrist, sitting naturally as a structured gold kada",
        posePrompt = "Arm raised with wrist at chest height, wrist rotated outward to show kada circumference clearly. Frame tightly on wrist.",
        cameraHint = "कलाई की साफ फोटो लें", isFaceAdjacent = false, bodyPartLabel = "the wrist"),

    /**
     * The pose is almost the same as SONE_KA_KADA's, with the rotation worded so the bangles hang
     * naturally.
     */
    CHOODI_PATLA("चूड़ी / कंगन / पाटला", "around the wrist as a set of gold bangles or broad patla",
        posePrompt = "Arm raised with wrist at chest height, wrist rotated outward so bangles drape naturally. Close-up on wrist.",
        cameraHint = "कलाई की साफ फोटो लें", isFaceAdjacent = false, bodyPartLabel = "the wrist"),

    /**
     * The placement allows either the ring finger or the thumb. RING allows only the ring finger.
     */
    ANGOOTHI("सोने की अंगूठी / छल्ला", "on the ring finger or thumb of the hand shown in the photo",
        posePrompt = "Hand raised naturally near the chest with fingers relaxed. Ring dominant in frame.",
        cameraHint = "हाथ और उंगलियों की साफ फोटो लें", isFaceAdjacent = false, bodyPartLabel = "the fingers"),

    /**
     * This entry shares the wrist bodyPartLabel and camera tip with SONE_KA_KADA, CHOODI_PATLA and
     * BANGLE.
     */
    BRACELET("सोने का ब्रेसलेट", "around the wrist, sitting naturally as a flexible gold chain or cuff",
        posePrompt = "Arm raised with wrist at chest height, fingers relaxed. Close-up on wrist.",
        cameraHint = "कलाई की साफ फोटो लें", isFaceAdjacent = false, bodyPartLabel = "the wrist"),

    /**
     * This is the only upper-arm entry. Its pose asks for the sleeve to be pulled up, since the
     * piece sits above the elbow.
     */
    BAJUBAND("बाजूबंद / बाजू", "fastened securely around the upper arm (bicep) above the elbow",
        posePrompt = "Upper arm held naturally, sleeve pulled up to expose bicep. Frame tightly on upper arm.",
        cameraHint = "बांह (Upper Arm) की साफ फोटो लें", isFaceAdjacent = false, bodyPartLabel = "the upper arm"),

    /**
     * This is the only waist entry. Its pose keeps the hands at the sides so the arms do not cover
     * the waistline.
     */
    KARDHANI("करधनी / कमरबंद / तगड़ी", "draped gracefully along the natural waistline contour over the attire",
        posePrompt = "Model standing upright, torso straight, hands resting lightly at sides so waistline is completely unobstructed.",
        cameraHint = "कमर की साफ फोटो लें", isFaceAdjacent = false, bodyPartLabel = "the waistline"),

    /**
     * NECKLACE, EARRINGS, RING, BANGLE and NOSE_PIN follow the specific entries and carry shorter,
     * more general text for the same body regions.
     */
    NECKLACE("हार / नेकलेस", "around the neck, resting naturally on the collarbone",
        posePrompt = "Model faces the camera directly with a warm, natural smile. Chin lifted slightly, shoulders back and open so the neckline and collarbone are clearly visible. Close-up on neck and upper chest.",
        cameraHint = "चेहरे और गर्दन की साफ फोटो लें", isFaceAdjacent = true, bodyPartLabel = "the neckline and collarbone"),

    /**
     * This entry covers earrings in general. It uses the same "both ears" body part and almost the
     * same camera tip as JHUMKI and CHANDBALI.
     */
    EARRINGS("झुमके / बाली", "on both ears, worn through naturally pierced earlobes, hanging naturally",
        posePrompt = "Model's head is turned to a three-quarter angle so the ear is clearly visible. Hair swept back. Close-up on ear and jawline.",
        cameraHint = "चेहरे की फोटो, कान साफ दिखें", isFaceAdjacent = true, bodyPartLabel = "both ears"),

    /**
     * The pose extends the ring finger, which matches a placement limited to that finger.
     */
    RING("अंगूठी", "on the ring finger of the hand shown in the photo",
        posePrompt = "Hand raised naturally near chest with ring finger extended. Close-up on hand.",
        cameraHint = "हाथ की साफ फोटो लें", isFaceAdjacent = false, bodyPartLabel = "the ring finger"),

    /**
     * This is the shortest wrist pose, with no mention of rotation or fingers.
     */
    BANGLE("कंगन", "around the wrist, sitting naturally against the skin",
        posePrompt = "Arm raised with wrist at chest height. Close-up on wrist.",
        cameraHint = "कलाई की साफ फोटो लें", isFaceAdjacent = false, bodyPartLabel = "the wrist"),

    /**
     * This entry shares its pose and body part with LAUNG_KEEL but uses a face-level camera tip.
     */
    NOSE_PIN("नथ", "on the side of the nose, worn through a naturally pierced nostril",
        posePrompt = "Model's face in three-quarter profile showing nostril clearly. Frame tightly on nose.",
        cameraHint = "चेहरे की क्लोज़-अप फोटो लें", isFaceAdjacent = true, bodyPartLabel = "the side of the nose"),

    /**
     * This is the only entry with an empty placementInstruction and a null posePrompt and
     * bodyPartLabel. Code that reads those fields must handle these values for this entry. It
     * passes posePrompt and cameraHint by position, and its cameraHint is still non-null, like
     * every other entry's.
     */
    OTHER("अन्य सोने का गहना (कस्टम)", "", null,
        "सही अंग की साफ फोटो लें", isFaceAdjacent = false, bodyPartLabel = null)
}
