package cz.cylelin.aevi.smartpos.wizard;

/**
 * The interface for languages changes listener.
 */
public interface LanguageChangeable
{
	/**
	 * Method which will be called when the language is changed.
	 * 
	 * @param language
	 *            the new language
	 */
	void onLanguageChanged( Language language );
}
