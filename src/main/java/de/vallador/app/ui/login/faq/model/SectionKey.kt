/*
 * Lists the FAQ sections in display order. Each pairs a stable string key with its title and text
 * resource ids, and the FAQ view model builds its initial list from these entries.
 */
package de.vallador.app.ui.login.faq.model

import de.vallador.app.R

/** The FAQ's sections, in order, with their title and text. */
enum class SectionKey(val key: String, val titleResId: Int, val contentResId: Int) {
    SECTION_1("section_1", R.string.faq_section_1_title, R.string.faq_section_1_text),
    SECTION_2("section_2", R.string.faq_section_2_title, R.string.faq_section_2_text),
    SECTION_3("section_3", R.string.faq_section_3_title, R.string.faq_section_3_text),
    SECTION_4("section_4", R.string.faq_section_4_title, R.string.faq_section_4_text),
    SECTION_5("section_5", R.string.faq_section_5_title, R.string.faq_section_5_text),
}
