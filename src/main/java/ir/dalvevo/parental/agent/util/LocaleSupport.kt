package ir.dalvevo.parental.agent.util

import android.app.LocaleManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import java.util.Locale

/**
 * Forces Persian as the locale and layout direction of a context.
 *
 * [wrap] guards against overriding an explicit per-app locale the user
 * chose via the system API.
 */
object LocaleSupport {

    private const val DEFAULT_LANGUAGE = "fa"

    fun wrap(base: Context): Context {
        // Respect an explicit system per-app locale (API 33+) if set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val systemLocales = base.getSystemService(LocaleManager::class.java)
                ?.applicationLocales
            // A null or empty list means no per-app choice, so Persian is forced.
            if (systemLocales != null && !systemLocales.isEmpty) {
                return base
            }
        }
        val locale = Locale(DEFAULT_LANGUAGE)
        // This also changes the process-wide default Locale, which affects formatting outside the
        // returned context.
        Locale.setDefault(locale)
        val config = Configuration(base.resources.configuration).apply {
            setLocale(locale)
            // Setting the direction from the Persian locale gives a right-to-left layout.
            setLayoutDirection(locale)
        }
        // A new context is returned and base is left unchanged.
        return base.createConfigurationContext(config)
    }
}
