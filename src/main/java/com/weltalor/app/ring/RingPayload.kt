package com.weltalor.app.ring

import android.content.Intent
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * The payload of an incoming ring. Built from a push's `type: "ring"` data map
 * and round-tripped through the Intent extras of the launch Intent.
 *
 * One payload type covers both ring flavours: a fresh assignment
 * (`kind == "assign"`, the default) and a callback request
 * (`kind == "callback"`), which carries a few extra, optional callback fields.
 */
data class RingPayload(
    val roomId: String,
    val roomLabel: String,
    val title: String,
    val amount: String,
    val buyerName: String,
    val sellerName: String,
    val windowMs: Long,
    /** "assign" or "callback" — see the companion constants. */
    val kind: String = KIND_ASSIGN,
    /** Callback only: the human reason label ("Needs the moderator" …). Empty for an assign ring. */
    val callbackReason: String = "",
    /** Callback only: a free-text note, or empty. */
    val callbackNote: String = "",
    /** Callback only: who asked, shown in the caller name. */
    val callbackRequestedBy: String = "",
    /** Callback only: true if the assigned mod didn't answer and the request is now open to anyone. */
    val callbackEscalated: Boolean = false,
) {
    /** True for a callback request, false for a fresh assignment. */
    val isCallback: Boolean get() = kind == KIND_CALLBACK

    /**
     * "$50,000 · Buyer → Seller", skipping blank pieces so a missing amount or
     * name doesn't leave a dangling separator.
     */
    private val dealLine: String
        get() {
            val sides =
                when {
                    buyerName.isNotEmpty() && sellerName.isNotEmpty() -> "$buyerName → $sellerName"
                    buyerName.isNotEmpty() -> buyerName
                    sellerName.isNotEmpty() -> sellerName
                    else -> ""
                }
            // With no amount and only a buyer, this yields just "Buyer".
            return listOf(amount, sides)
                .filter { it.isNotEmpty() }
                .joinToString(" · ")
        }

    /**
     * The body line. For an assign ring: "$50,000 · Buyer → Seller". For a
     * callback: "Needs the moderator · $50,000 · …".
     */
    fun subtitle(): String {
        if (!isCallback) return dealLine
        // The fallback reason keeps a callback subtitle from ever being empty.
        val reason = callbackReason.ifEmpty { "Needs the moderator" }
        return listOf(reason, dealLine)
            .filter { it.isNotEmpty() }
            .joinToString(" · ")
    }

    /**
     * The big name line. For an assign ring that's the deal title
     * ("Office deal (#51)"); for a callback it's who's calling in the deal's
     * room ("#51 · The buyer needs you").
     */
    fun callerName(): String {
        if (isCallback) {
            val asker = callbackRequestedBy.ifEmpty { "A party" }
            // An escalated callback is open to any moderator, so the asker's name is left out.
            val base = if (callbackEscalated) "Needs a moderator" else "$asker needs you"
            return if (roomLabel.isNotEmpty()) "$roomLabel · $base" else base
        }
        if (title.isNotEmpty() && roomLabel.isNotEmpty()) return "$title ($roomLabel)"
        if (title.isNotEmpty()) return title
        if (roomLabel.isNotEmpty()) return "Deal room $roomLabel"
        return "Incoming deal room"
    }

    /**
     * The detail text: the subtitle, plus for a callback the note and, on an
     * escalation, the "assigned moderator has not answered" line.
     */
    fun details(): String {
        val lines = mutableListOf(subtitle())
        if (isCallback) {
            if (callbackNote.isNotEmpty()) lines.add("“$callbackNote”")
            if (callbackEscalated) {
                lines.add("The assigned moderator has not answered. Answering makes this room yours.")
            }
        }
        // Dropping empty lines stops an assign ring with no amount or names from starting with a
        // blank line.
        return lines.filter { it.isNotEmpty() }.joinToString("\n")
    }

    /** The accept label: "Take over" for an escalated callback, otherwise "Answer". */
    fun answerLabel(): String = if (isCallback && callbackEscalated) "Take over" else "Answer"

    /**
     * The accept button label: "Accept" for a fresh assignment, "Answer" for a
     * callback and "Take over" for an escalated callback.
     */
    fun answerButtonLabel(): String =
        when {
            isCallback && callbackEscalated -> "Take over"
            isCallback -> "Answer"
            else -> "Accept"
        }

    /**
     * These keys must stay in step with from(intent). putExtra returns the same Intent, so the
     * caller gets back the Intent it passed in.
     */
    fun writeTo(intent: Intent): Intent =
        intent
            .putExtra(EXTRA_ROOM_ID, roomId)
            .putExtra(EXTRA_ROOM_LABEL, roomLabel)
            .putExtra(EXTRA_TITLE, title)
            .putExtra(EXTRA_AMOUNT, amount)
            .putExtra(EXTRA_BUYER, buyerName)
            .putExtra(EXTRA_SELLER, sellerName)
            .putExtra(EXTRA_WINDOW_MS, windowMs)
            .putExtra(EXTRA_KIND, kind)
            .putExtra(EXTRA_CB_REASON, callbackReason)
            .putExtra(EXTRA_CB_NOTE, callbackNote)
            .putExtra(EXTRA_CB_BY, callbackRequestedBy)
            .putExtra(EXTRA_CB_ESCALATED, callbackEscalated)

    companion object {
        /** `data.type` value for a ring push, an assignment or a callback request. */
        const val TYPE_RING = "ring"

        /** Ring kinds, round-tripped into the `df.ring.kind` intent extra. */
        const val KIND_ASSIGN = "assign"
        const val KIND_CALLBACK = "callback"

        // Intent extras used to round-trip the payload through the launch Intent.
        private const val EXTRA_ROOM_ID = "df.ring.roomId"
        private const val EXTRA_ROOM_LABEL = "df.ring.roomLabel"
        private const val EXTRA_TITLE = "df.ring.title"
        private const val EXTRA_AMOUNT = "df.ring.amount"
        private const val EXTRA_BUYER = "df.ring.buyer"
        private const val EXTRA_SELLER = "df.ring.seller"
        private const val EXTRA_WINDOW_MS = "df.ring.windowMs"
        private const val EXTRA_KIND = "df.ring.kind"
        private const val EXTRA_CB_REASON = "df.ring.cb.reason"
        private const val EXTRA_CB_NOTE = "df.ring.cb.note"
        private const val EXTRA_CB_BY = "df.ring.cb.by"
        private const val EXTRA_CB_ESCALATED = "df.ring.cb.escalated"

        // Used when the ring message omits or garbles the window — keeps the
        // countdown sensible without trusting the server alone.
        private const val DEFAULT_WINDOW_MS = 30_000L
        private const val MIN_WINDOW_MS = 5_000L
        private const val MAX_WINDOW_MS = 120_000L

        /**
         * Build the payload from a push's `data`, or null if this isn't a usable
         * ring push.
         *
         * A message with `kind == "callback"` that also carries `callbackId` or
         * `callbackReasonLabel` is read as a callback request; everything else
         * is a fresh-assignment ring.
         */
        fun from(data: Map<String, String>): RingPayload? {
            if (data["type"] != TYPE_RING) return null

            val roomId = data["roomId"]?.trim().orEmpty()
            // Without a room id there is nothing to join — refuse to ring.
            if (roomId.isEmpty()) return null

            // A room number ("51") is the room number; prefix the # if the
            // backend didn't include it. Fall back to the code.
            val number = data["roomNumber"]?.trim().orEmpty()
            val code = data["roomCode"]?.trim().orEmpty()
            val label =
                when {
                    // Number wins over code. "51" becomes "#51", and "#51" is kept unchanged.
                    number.isNotEmpty() -> if (number.startsWith("#")) number else "#$number"
                    code.isNotEmpty() -> code
                    else -> ""
                }

            val reason = data["callbackReasonLabel"]?.trim().orEmpty()
            val callbackId = data["callbackId"]?.trim().orEmpty()
            // kind "callback" alone is not enough. Without a reason label or callback id the ring
            // is treated as an assignment, and every callback field is blanked below.
            val isCallback = data["kind"]?.trim() == KIND_CALLBACK && (reason.isNotEmpty() || callbackId.isNotEmpty())

            val title = data["title"]?.trim().orEmpty()
            val amount = formatAmount(data["amount"])
            val buyer = data["buyerName"]?.trim().orEmpty()
            val seller = data["sellerName"]?.trim().orEmpty()

            val windowMs = windowMs(data)

            return RingPayload(
                roomId = roomId,
                roomLabel = label,
                title = title,
                amount = amount,
                buyerName = buyer,
                sellerName = seller,
                windowMs = windowMs,
                kind = if (isCallback) KIND_CALLBACK else KIND_ASSIGN,
                callbackReason = if (isCallback) reason else "",
                callbackNote = if (isCallback) data["callbackNote"]?.trim().orEmpty() else "",
                callbackRequestedBy = if (isCallback) data["callbackRequestedBy"]?.trim().orEmpty() else "",
                callbackEscalated = isCallback && isTrue(data["callbackEscalated"]),
            )
        }

        /** Read the payload back off the launch Intent. */
        fun from(intent: Intent?): RingPayload? {
            // An Intent without a room id produces no payload, which matches the rule in
            // from(data).
            val roomId = intent?.getStringExtra(EXTRA_ROOM_ID)?.trim().orEmpty()
            if (roomId.isEmpty()) return null
            val kind = intent?.getStringExtra(EXTRA_KIND).orEmpty()
            return RingPayload(
                roomId = roomId,
                roomLabel = intent?.getStringExtra(EXTRA_ROOM_LABEL).orEmpty(),
                title = intent?.getStringExtra(EXTRA_TITLE).orEmpty(),
                amount = intent?.getStringExtra(EXTRA_AMOUNT).orEmpty(),
                buyerName = intent?.getStringExtra(EXTRA_BUYER).orEmpty(),
                sellerName = intent?.getStringExtra(EXTRA_SELLER).orEmpty(),
                windowMs = intent?.getLongExtra(EXTRA_WINDOW_MS, DEFAULT_WINDOW_MS) ?: DEFAULT_WINDOW_MS,
                kind = if (kind == KIND_CALLBACK) KIND_CALLBACK else KIND_ASSIGN,
                callbackReason = intent?.getStringExtra(EXTRA_CB_REASON).orEmpty(),
                callbackNote = intent?.getStringExtra(EXTRA_CB_NOTE).orEmpty(),
                callbackRequestedBy = intent?.getStringExtra(EXTRA_CB_BY).orEmpty(),
                callbackEscalated = intent?.getBooleanExtra(EXTRA_CB_ESCALATED, false) ?: false,
            )
        }

        /** Reads a boolean sent as a string: "true", "1" or "yes", case-insensitive. */
        private fun isTrue(raw: String?): Boolean {
            // Locale.US lowercasing avoids locale-specific case rules, so "TRUE" and "Yes" both
            // count as true.
            val v = raw?.trim()?.lowercase(Locale.US).orEmpty()
            return v == "true" || v == "1" || v == "yes"
        }

        /**
         * The ring window, from remaining seconds or an ISO expiry in the push.
         * Missing/garbled data falls back to the default, and every path is
         * clamped to a sane ring window.
         */
        private fun windowMs(data: Map<String, String>): Long {
            // The first key present wins. If secondsRemaining is present but unparsable,
            // windowSeconds and ttlSeconds are not tried and expiresAt is used next.
            val seconds = data["secondsRemaining"] ?: data["windowSeconds"] ?: data["ttlSeconds"]
            val secondsMs =
                seconds?.trim()?.toDoubleOrNull()?.takeIf { it > 0 }?.let { (it * 1000).toLong() }
            // Out-of-range values are clamped, so 300 seconds becomes 120,000 ms and 2 seconds
            // becomes 5,000 ms.
            if (secondsMs != null) return clampWindow(secondsMs)

            val expiresAtMs = parseIso8601(data["expiresAt"])
            // An expiry already in the past gives a negative span, which clamps to 5,000 ms, so a
            // late push still rings briefly.
            if (expiresAtMs != null) return clampWindow(expiresAtMs - System.currentTimeMillis())

            return DEFAULT_WINDOW_MS
        }

        private fun clampWindow(ms: Long): Long = ms.coerceIn(MIN_WINDOW_MS, MAX_WINDOW_MS)

        /**
         * Parses `expiresAt` as an ISO-8601 timestamp: the `yyyy-MM-ddTHH:mm:ss`
         * part plus an optional `Z` or `±HH:mm` UTC offset, read manually.
         */
        private fun parseIso8601(raw: String?): Long? {
            val text = raw?.trim().orEmpty()
            // 19 is the length of "yyyy-MM-ddTHH:mm:ss". Anything shorter cannot hold a full
            // timestamp.
            if (text.length < 19) return null

            // Only the first 19 characters are parsed, so fractional seconds such as ".123" are
            // ignored while the zone suffix is still read from the end.
            val base = text.substring(0, 19)
            var offsetMs = 0L
            if (text.endsWith("Z") || text.endsWith("z")) {
                offsetMs = 0
            } else if (text.getOrNull(text.length - 6).let { it == '+' || it == '-' }) {
                // A "+02:00" suffix means the wall time is two hours ahead of UTC, so the offset
                // is subtracted: 12:00:00+02:00 gives -7,200,000 ms and reads as 10:00 UTC.
                val sign = if (text[text.length - 6] == '+') -1L else 1L
                val hours = text.substring(text.length - 5, text.length - 3).toLongOrNull() ?: return null
                val minutes = text.substring(text.length - 2).toLongOrNull() ?: return null
                offsetMs = sign * (hours * 60 + minutes) * 60_000L
            }

            return try {
                val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
                    // Parsing in UTC keeps the device time zone out of the result. Non-lenient
                    // parsing rejects out-of-range fields such as month 13, which then yield null.
                    timeZone = TimeZone.getTimeZone("UTC")
                    isLenient = false
                }
                fmt.parse(base)?.time?.plus(offsetMs)
            } catch (_: Exception) {
                null
            }
        }

        /** Accept the push's pre-formatted "$50,000" or a bare number. */
        private fun formatAmount(raw: String?): String {
            val s = raw?.trim().orEmpty()
            if (s.isEmpty()) return ""
            // Amounts that are already formatted pass through without reformatting.
            if (s.startsWith("$")) return s
            // Text that is not a number, such as "TBD", is shown unchanged.
            val n = s.toDoubleOrNull() ?: return s
            // Whole numbers drop decimals: 50000 gives "$50,000", while 1234.5 gives "$1,234.50".
            // Locale.US keeps the comma grouping regardless of the device locale.
            return if (n == Math.floor(n) && !n.isInfinite()) {
                "$" + String.format(Locale.US, "%,.0f", n)
            } else {
                "$" + String.format(Locale.US, "%,.2f", n)
            }
        }
    }
}
