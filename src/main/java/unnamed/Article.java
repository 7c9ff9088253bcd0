/*
 * Holds one article record in package-private fields plus a private money array; setArticle copies
 * values in and getArticleMoney reads one money slot back, logging it to standard output.
 */
package unnamed;

public final class Article {
    byte kind;
    byte rank;
    byte flag;
    byte quality;
    int amount;
    byte status;
    int count;
    String title;
    String summary;
    String[] names;
    String[] descriptions;
    byte[] levels;
    private int[] articleMoney;
    String[] tags;

    /**
     * Allocates the fixed-size arrays up front so setArticle can copy into them element by
     * element; the lengths 4 and 3 are the counts setArticle relies on.
     */
    public Article() {
        this.names = new String[4];
        this.descriptions = new String[4];
        this.levels = new byte[3];
        this.articleMoney = new int[3];
        this.tags = new String[3];
    }

    /**
     * Copies exactly the first 4 names and descriptions and the first 3 levels, money values and
     * tags, so each source array must hold at least that many or an ArrayIndexOutOfBoundsException
     * stops the copy part-way, leaving the fields already set.
     */
    public final void setArticle(final byte b, final byte kind, final byte rank, final byte flag, final byte unusedFlag, final String[] names, final String[] descriptions, final String title, final String unusedText, final String summary, final byte quality, final int amount, final byte status, final int count, final byte[] levels, final int[] articleMoney, final String[] tags) {
        this.kind = kind;
        this.rank = rank;
        this.flag = flag;
        this.title = title;
        for (int i = 0; i < 4; ++i) {
            this.names[i] = names[i];
            this.descriptions[i] = descriptions[i];
        }
        this.summary = summary;
        this.quality = quality;
        this.amount = amount;
        this.status = status;
        this.count = count;
        for (int j = 0; j < 3; ++j) {
            this.levels[j] = levels[j];
            this.articleMoney[j] = articleMoney[j];
            this.tags[j] = tags[j];
        }
    }

    /**
     * n must be 0 to 2; the value is printed before it is returned.
     */
    public final int getArticleMoney(final int n) {
        System.out.println(new StringBuffer().append("articleMoney[").append(n).append("] = ").append(this.articleMoney[n]).toString());
        return this.articleMoney[n];
    }
}
