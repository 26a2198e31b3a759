/*
 * Turns a config section into a reusable form description, then into a Cumulus form builder for
 * one placeholder context. parse reads the form type, compiled title, optional icon and ordered
 * option components once. build can then run per viewer: it resolves the title with that viewer's
 * provider and lets each component add itself to the builder for the form type. The returned
 * builder is not yet built into a form.
 */
package org.renvaro.gui.bedrock

import java.util.Locale
import org.geysermc.cumulus.form.CustomForm
import org.geysermc.cumulus.form.ModalForm
import org.geysermc.cumulus.form.SimpleForm
import org.geysermc.cumulus.form.util.FormBuilder
import org.geysermc.cumulus.util.FormImage
import org.renvaro.gui.bedrock.components.FormComponentObject
import org.renvaro.gui.bedrock.components.FormComponentParser
import org.renvaro.locale.compiler.MessageCompiler
import org.renvaro.locale.compiler.MessageObject
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.main.KLogger
import org.renvaro.utils.config.ConfigSection
import org.renvaro.utils.debugging.KingdomsDebug
import org.renvaro.utils.internal.nonnull.Nullability

/**
 * When created by parse, iconImageType and icon are either both set or both null.
 */
class FormBuilderObject(val type: FormType, val title: MessageObject, val options: Map<String, FormComponentObject>,
    val iconImageType: FormImage.Type?, val icon: String?) {
    /**
     * The builder kind depends only on type, so a MODAL object always feeds its options to a
     * ModalForm builder.
     */
    fun build(provider: MessagePlaceholderProvider): FormBuilder<*, *, *> {
        val builder: FormBuilder<*, *, *> = when (type) {
            FormType.MODAL -> ModalForm.builder()
            FormType.SIMPLE -> SimpleForm.builder()
            FormType.CUSTOM -> CustomForm.builder()
        }
        KLogger.debug(KingdomsDebug.GUIS_PREPARE, "building form of type $builder")
        builder.title(title.buildPlain(provider))
        // Only custom forms receive the icon; for simple and modal forms a configured icon is
        // ignored.
        if (builder is CustomForm.Builder && iconImageType != null && icon != null) {
            (builder as CustomForm.Builder).icon(FormImage.of(iconImageType, icon))
        }

        // Modal forms get told whether this is the first option
        var first = true
        for (entry in options.entries) {
            KLogger.debug(KingdomsDebug.GUIS_PREPARE, "building option " + entry.key + " -> " + entry.value + " for " + builder)
            // Each component gets the builder as its concrete kind, and modal components also get
            // the first flag.
            if (builder is SimpleForm.Builder) entry.value.build(
                builder,
                provider
            ) else if (builder is ModalForm.Builder) entry.value.build(builder, provider, first) else if (builder is CustomForm.Builder) entry.value.build(
                builder,
                provider
            )
            // This is cleared after the first entry, so only the first option in config order sees
            // true.
            first = false
        }
        return builder
    }

    companion object {
        @JvmStatic
        fun parse(section: ConfigSection): FormBuilderObject {
            val forms = Nullability.assertNotNull(section.getSection("forms"), "No forms option specified for")
            val title = MessageCompiler.compile(
                Nullability.assertNotNull(
                    forms.getString("title"),
                    "No title specified for form"
                )
            )


            // Uppercasing with Locale.ENGLISH maps "simple" to SIMPLE whatever the default locale
            // is. A name other than MODAL, SIMPLE or CUSTOM makes valueOf throw.
            val type = FormType.valueOf(Nullability.assertNotNull(forms.getString("type"), "Cannot find 'form-type' option").uppercase(Locale.ENGLISH))

            // Options are added to the form in the order written in the config.
            val options: MutableMap<String, FormComponentObject> = LinkedHashMap()
            val options_section = forms.getSection("options")
            for ((key, value1) in options_section.sections) {
                options[key] = FormComponentParser.parse(value1)
            }
            val icon = forms.getString("icon")
            val img_type = detectImageType(icon)
            return FormBuilderObject(type, title, options, img_type, icon)
        }

        fun detectImageType(path: String?): FormImage.Type? {
            if (path == null) return null
            return if (path.startsWith("http:") || path.startsWith("https:")) FormImage.Type.URL
            else FormImage.Type.PATH
        }
    }
}
