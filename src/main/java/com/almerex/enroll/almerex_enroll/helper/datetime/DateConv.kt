/*
 * Reformats "yyyy-MM-dd HH:mm:ss" timestamp strings as "dd/MM/yyyy HH:mm:ss", and gives the
 * current time in that output pattern.
 */
package com.almerex.enroll.almerex_enroll.helper.datetime

import android.util.Log

import java.text.SimpleDateFormat
import java.util.Date

class DateConv {
    companion object {
        fun NormalDate(sqlDate:String) : String {
            var rout:String = ""
            try {
                // Both formats use the default time zone, so the clock time carries over
                // unchanged.
                val srcformat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val outFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")

                val date = srcformat.parse(sqlDate)

                rout= outFormat.format(date)
            } catch (e: Exception) {
                // On unparsable input, the error is logged and the empty string is returned.
                Log.e("DateConv.DateConv",e.message)
            }
            return rout
        }
        fun Now() : String {
            return SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Date())
        }

    }
}
