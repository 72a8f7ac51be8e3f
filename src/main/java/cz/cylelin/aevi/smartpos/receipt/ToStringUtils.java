package cz.cylelin.aevi.smartpos.receipt;

import cz.cylelin.aevi.smartpos.printing.model.Alignment;
import cz.cylelin.aevi.smartpos.util.StringUtils;

import java.util.List;
import java.util.Locale;

public class ToStringUtils {

	/**
	 * Align the supplied text to the right inside the supplied maximum length
	 * using spaces
	 * @param text       Some text
	 * @param lineLength Length of one line of text
	 * @return The aligned text
	 */
	static String alignRight(CharSequence text, int lineLength) {
		// Pads with leading spaces up to lineLength. For example, "12,50" with length 8 becomes "
		// 12,50". Longer text is returned unchanged, because the width is only a minimum.
		return String.format(Locale.getDefault(), "%1$" + lineLength + "s", text);
	}

	/**
	 * Format text according to supplied alignment. Each line is generated
	 * separately
	 * @param text       Some text
	 * @param lineLength Length of one line of text
	 * @param alignment  Desired alignment
	 * @return The aligned text
	 */
	static String formatAligned(CharSequence text, int lineLength, Alignment alignment) {
		// Empty input yields an empty string, not a padded line.
		if (StringUtils.isEmpty(text)) {
			return "";
		}

		StringBuilder sb = new StringBuilder();

		List<String> lines = StringUtils.wrapLines(text, lineLength);
		int linesCount = lines.size();

		for (int i = 0; i < linesCount; i++) {
			String line = lines.get(i).trim();

			// Wrapped lines that are blank after trimming are dropped from the output.
			if (line.isEmpty()) {
				continue;
			}

			switch (alignment) {
				case CENTER:
					line = centerText(line, lineLength);
					break;
				case RIGHT:
					line = alignRight(line, lineLength);
					break;
				default:
					// Nothing to do
					break;
			}

			// No newline is appended after the last wrapped line.
			sb.append(line).append(i + 1 == linesCount ? "" : '\n');
		}

		return sb.toString();
	}

	/**
	 * Format two strings so one is left aligned and second one is right
	 * aligned. Result will have supplied maximum line length ({@code lineLength}).
	 * If the two strings can not be joined on one line, will print first one
	 * left and second one on a new line, right aligned.
	 * @param leftPart   Left part of the text
	 * @param rightPart  Right part of the text
	 * @param lineLength Maximum line length
	 * @return Formatted line
	 */
	static String formatLeftRightLine(CharSequence leftPart, CharSequence rightPart, int lineLength) {
		// The combined length of both parts, not a count of spaces.
		int spaceCount = leftPart.length() + rightPart.length();
		String line;
		if (spaceCount > lineLength) {
			String lineOne = leftPart + "\n";
			String lineTwo;

			int spaces = lineLength - rightPart.length();
			// A right part longer than a whole line is wrapped, and each of its lines is right
			// aligned.
			if (spaces < 0) {
				lineTwo = formatAligned(rightPart, lineLength, Alignment.RIGHT);
				line = lineOne + lineTwo;
			} else {
				// A new char array holds '\0' characters, so replacing them gives exactly "spaces"
				// blanks.
				lineTwo = new String(new char[spaces]).replace('\0', ' ');
				line = lineOne + lineTwo + rightPart;
			}
		} else {
			// Example: "Total" (5) and "10,00" (5) on a line of 20 get 10 spaces between them.
			String space = new String(new char[lineLength - spaceCount]).replace('\0', ' ');
			line = leftPart + space + rightPart;
		}

		return line;
	}

	/**
	 * Split text into lines
	 *
	 * @param text Some text
	 * @return Array of lines
	 */
	static String[] splitIntoLines(CharSequence text) {
		return StringUtils.splitLines(text);
	}

	/**
	 * Keep only the digits, minus signs, decimal separators and percent signs
	 * of the text
	 * @param text Some text
	 * @return The kept characters in their original order
	 */
	static String extractNumberWithPercent(CharSequence text) {
		if (StringUtils.isEmpty(text)) {
			return "";
		}

		StringBuilder currentNumber = new StringBuilder();
		char[] cs = text.toString().toCharArray();
		for (char c : cs) {
			// Keeps the typographic minus sign but not the ASCII hyphen. extractNumber keeps both.
			if (Character.isDigit(c) || c == '−' || c == '.' || c == ',' || c == '%') {
				currentNumber.append(c);
			}
		}
		return currentNumber.toString();
	}

	/**
	 * Center text inside the supplied line length. If the text is longer than
	 * line length, throws IllegalArgumentException
	 *
	 * @param text Some text
	 * @return Centered text with space padding
	 */
	static String centerText(CharSequence text, int lineLength) {
		// The length is checked before trimming, so surrounding whitespace counts against the
		// limit.
		if (text.length() > lineLength) {
			throw new IllegalArgumentException("Line '" + text + "' is longer than maximal line width (" + text.length() + ">" + lineLength + ")");
		}

		String line = StringUtils.toStringSafe(text, false).trim();
		// Integer division puts any odd space on the right, and the right side is not padded. For
		// example, 5 characters in a line of 10 get 2 leading spaces.
		int spaces = (lineLength - line.length()) / 2;
		String spacesStr = new String(new char[spaces]).replace('\0', ' ');
		line = spacesStr + line;

		return line;
	}

	/**
	 * Keep only the digits, minus signs and decimal separators of the text.
	 * Can extract negative numbers
	 *
	 * @param text Some text
	 * @return The kept characters in their original order
	 */
	static String extractNumber(CharSequence text) {
		if (StringUtils.isEmpty(text)) {
			return "";
		}

		StringBuilder currentNumber = new StringBuilder();
		char[] cs = text.toString().toCharArray();
		for (char c : cs) {
			if (Character.isDigit(c) || c == '−' || c == '-' || c == '.' || c == ',') {
				currentNumber.append(c);
			}
		}
		return currentNumber.toString();
	}

}
