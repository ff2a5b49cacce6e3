package vue.exam.driver.ui.swing.text;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The control words of the formatting bytes that FormattingByteArrayBuilder writes and
 * ApplyFormatting reads. Each word is written as a big-endian short, followed by its value. The
 * codes are positive and share the high byte 0x1D, which keeps them apart from the small counts
 * and the text around them.
 */
public enum FormattingControlWord {

	/* Top-level sections, read as groups: a short count follows, then each entry's words up to END. */
	CHARACTER_FORMATTING(0x1D01, Value.GROUP),
	RUN_DESCRIPTORS(0x1D02, Value.GROUP),
	PARAGRAPH_FORMATTING(0x1D03, Value.GROUP),
	PARAGRAPH_DESCRIPTORS(0x1D04, Value.GROUP),
	IMAGE_DESCRIPTORS(0x1D05, Value.GROUP),
	MATH_DESCRIPTORS(0x1D06, Value.GROUP),
	OBJECT_DESCRIPTORS(0x1D07, Value.GROUP),
	SCRIPT_DESCRIPTORS(0x1D08, Value.GROUP),
	/* Words without a value. */
	END(0x1D09, Value.NONE),
	CHARACTER_FORMAT(0x1D0A, Value.NONE),
	CF_FAMILY(0x1D0B, Value.NONE),
	CF_BOLD(0x1D0C, Value.NONE),
	CF_ITALIC(0x1D0D, Value.NONE),
	CF_STRIKE(0x1D0E, Value.NONE),
	CF_SUB(0x1D0F, Value.NONE),
	CF_SUPER(0x1D10, Value.NONE),
	CF_UNDERLINE(0x1D11, Value.NONE),
	RUN_DESCRIPTOR(0x1D12, Value.NONE),
	PARAGRAPH_DESCRIPTOR(0x1D13, Value.NONE),
	PF_ALIGN_CENTER(0x1D14, Value.NONE),
	PF_ALIGN_JUSTIFIED(0x1D15, Value.NONE),
	PF_ALIGN_LEADING(0x1D16, Value.NONE),
	PF_ALIGN_LEFT(0x1D17, Value.NONE),
	PF_ALIGN_RIGHT(0x1D18, Value.NONE),
	PF_ALIGN_TRAILING(0x1D19, Value.NONE),
	TAB(0x1D1A, Value.NONE),
	IMAGE_DESCRIPTOR(0x1D1B, Value.NONE),
	MATH_DESCRIPTOR(0x1D1C, Value.NONE),
	OBJECT_DESCRIPTOR(0x1D1D, Value.NONE),
	SCRIPT_DESCRIPTOR(0x1D1E, Value.NONE),
	/* Vertical alignments of images and objects, written as the short value of IMAGE_ALIGNMENT and OBJECT_ALIGNMENT. */
	VA_TOP(0x1D1F, Value.NONE),
	VA_MIDDLE(0x1D20, Value.NONE),
	VA_BOTTOM(0x1D21, Value.NONE),
	VA_BASELINE(0x1D22, Value.NONE),
	VA_TEXTTOP(0x1D23, Value.NONE),
	VA_ABSMIDDLE(0x1D24, Value.NONE),
	VA_ABSBOTTOM(0x1D25, Value.NONE),
	/* Words followed by an int. */
	CF_COLOR(0x1D26, Value.INT),
	CF_SIZE(0x1D27, Value.INT),
	CF_HIGHLIGHT(0x1D28, Value.INT),
	WIDTH(0x1D29, Value.INT),
	HEIGHT(0x1D2A, Value.INT),
	TAB_ALIGNMENT(0x1D2B, Value.INT),
	TAB_LEADER(0x1D2C, Value.INT),
	/* Words followed by a float; positions are character offsets, spacing and indents pixels. */
	RUN_START(0x1D2D, Value.FLOAT),
	RUN_END(0x1D2E, Value.FLOAT),
	PARAGRAPH_START(0x1D2F, Value.FLOAT),
	PARAGRAPH_END(0x1D30, Value.FLOAT),
	PF_SPACE_AFTER(0x1D31, Value.FLOAT),
	PF_SPACE_BEFORE(0x1D32, Value.FLOAT),
	PF_LINE_SPACING(0x1D33, Value.FLOAT),
	PF_FIRST_INDENT(0x1D34, Value.FLOAT),
	PF_LEFT_INDENT(0x1D35, Value.FLOAT),
	PF_RIGHT_INDENT(0x1D36, Value.FLOAT),
	TAB_POSITION(0x1D37, Value.FLOAT),
	IMAGE_START(0x1D38, Value.FLOAT),
	IMAGE_END(0x1D39, Value.FLOAT),
	MATH_START(0x1D3A, Value.FLOAT),
	MATH_END(0x1D3B, Value.FLOAT),
	OBJECT_START(0x1D3C, Value.FLOAT),
	OBJECT_END(0x1D3D, Value.FLOAT),
	SCRIPT_START(0x1D3E, Value.FLOAT),
	SCRIPT_END(0x1D3F, Value.FLOAT),
	/* Words followed by a short. PARAGRAPH_FORMAT carries its short only in paragraph descriptors; in paragraph formatting it marks the start of a format. */
	RUN_FONT(0x1D40, Value.SHORT),
	PARAGRAPH_FORMAT(0x1D41, Value.SHORT),
	IMAGE_ALIGNMENT(0x1D42, Value.SHORT),
	MATH_INDEX(0x1D43, Value.SHORT),
	OBJECT_INDEX(0x1D44, Value.SHORT),
	OBJECT_ALIGNMENT(0x1D45, Value.SHORT),
	/* Words followed by a float version and a UTF string. */
	CF_FONT(0x1D46, Value.TEXT),
	IMAGE_SOURCE(0x1D47, Value.TEXT),
	MATH_EXPRESSION(0x1D48, Value.TEXT),
	OBJECT_PAGE(0x1D49, Value.TEXT),
	SCRIPT_SOURCE(0x1D4A, Value.TEXT),
	SCRIPT_TYPE(0x1D4B, Value.TEXT),
	/* A group: a short count follows, then each tab's words up to END. */
	TAB_SET(0x1D4C, Value.GROUP);

	/**
	 * The kind of value that follows a word.
	 */
	private enum Value {
		NONE, SHORT, INT, FLOAT, TEXT, GROUP
	}

	private static final Map<Short, FormattingControlWord> BY_CODE = new HashMap<Short, FormattingControlWord>();

	static {
		for (FormattingControlWord word : values()) {
			BY_CODE.put(word.code, word);
		}
	}

	private final short code;
	private final Value value;

	FormattingControlWord(int code, Value value) {
		this.code = (short) code;
		this.value = value;
	}

	/**
	 * @return the code written for this word
	 */
	public short asShort() {
		return code;
	}

	/**
	 * @param code a word's code
	 * @return the word
	 * @throws IllegalArgumentException if no word has the code
	 */
	public static FormattingControlWord fromShort(short code) {
		final FormattingControlWord word = BY_CODE.get(code);
		if (word == null) {
			throw new IllegalArgumentException(String.format("Unknown formatting control word [%d]", code));
		}
		return word;
	}

	/**
	 * Reads and drops the value that follows this word, so that the next word can be read.
	 *
	 * @param stream the formatting bytes, just after this word
	 * @throws IOException if the bytes end too early
	 */
	public void readValue(DataInputStream stream) throws IOException {
		switch (value) {
			case SHORT:
				stream.readShort();
				break;
			case INT:
				stream.readInt();
				break;
			case FLOAT:
				stream.readFloat();
				break;
			case TEXT:
				stream.readFloat();
				stream.readUTF();
				break;
			case GROUP:
				for (int i = 0, count = stream.readShort(); i < count; i++) {
					short word = stream.readShort();
					while (word != END.code) {
						// Within paragraph formatting PARAGRAPH_FORMAT only marks a format.
						if (this != PARAGRAPH_FORMATTING || word != PARAGRAPH_FORMAT.code) {
							fromShort(word).readValue(stream);
						}
						word = stream.readShort();
					}
				}
				break;
			default:
				break;
		}
	}
}
