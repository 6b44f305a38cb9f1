package d.a.a.f;

import java.io.Serializable;

/**
 * One emoji of the symbol table, kept as its text.
 */
public class c_2 implements Serializable {
  private final String a;

  private c_2(String emoji) {
    this.a = emoji;
  }

  /** An emoji written as one UTF-16 character. */
  public static c_2 a(char ch) {
    return new c_2(Character.toString(ch));
  }

  /** An emoji given by its Unicode code point; a supplementary one takes a surrogate pair. */
  public static c_2 b(int codePoint) {
    return new c_2(new String(Character.toChars(codePoint)));
  }

  /** The emoji's text, as it is inserted into a field. */
  public String getEmoji() {
    return a;
  }
}
