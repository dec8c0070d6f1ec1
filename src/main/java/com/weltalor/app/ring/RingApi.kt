package com.weltalor.app.ring

import android.content.Context
import android.net.Uri

import com.weltalor.app.R

import org.json.JSONObject

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** Tells the app's server how the moderator answered a ring. */
object RingApi {
  private const val TIMEOUT_MS = 10_000

  sealed class Outcome {
    object Sent : Outcome()

    data class Failed(val reason: String) : Outcome()
  }

  /** Posts `{"response": …}` for the room's ring. Blocks: call it off the main thread. */
  fun respond(
    context: Context,
    roomId: String,
    response: String,
  ): Outcome {
    val base = context.getString(R.string.df_api_base)
    return try {
      val conn = URL("$base/rooms/${Uri.encode(roomId)}/ring/respond").openConnection() as HttpURLConnection
      try {
        conn.requestMethod = "POST"
        conn.connectTimeout = TIMEOUT_MS
        conn.readTimeout = TIMEOUT_MS
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json")
        conn.outputStream.use { it.write(JSONObject().put("response", response).toString().toByteArray()) }
        val status = conn.responseCode
        if (status in 200..299) Outcome.Sent else Outcome.Failed("HTTP $status")
      } finally {
        conn.disconnect()
      }
    } catch (e: IOException) {
      Outcome.Failed(e.javaClass.simpleName)
    }
  }
}
