/*
 * Holds a WordExtractor together with a start offset given at construction.
 */
package QuaveDex;

public class ExtractorInfo {
	public WordExtractor we = null;
	public int start = -1;
	public ExtractorInfo(WordExtractor we, int start) {
		super();
		this.start = start;
		this.we = we;
	}
}
