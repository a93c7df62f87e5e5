package ru.ralvovel.internetigra.DataForTest;

/**
 * Text of a question or an answer. A picture is named inside the text by the marker
 * "[pic:name.png]"; the text around it is split into parts, and positionPicture is where the
 * marker stood (0 when it opens the text, so the picture goes first).
 */
class TextWithPicture {
    private static final String MARKER = "[pic:";

    private final String text;
    private String namePic;
    private String[] pathText;
    private int positionPicture;
    private String nameFilePic;

    TextWithPicture(String source) {
        int start = source.indexOf(MARKER);
        int end = start < 0 ? -1 : source.indexOf(']', start);
        if (end < 0) {
            text = source;
            return;
        }
        namePic = source.substring(start + MARKER.length(), end);
        String before = source.substring(0, start).trim();
        String after = source.substring(end + 1).trim();
        positionPicture = before.isEmpty() ? 0 : start;
        if (before.isEmpty()) pathText = new String[]{after};
        else if (after.isEmpty()) pathText = new String[]{before};
        else pathText = new String[]{before, after};
        text = (before + " " + after).trim();
    }

    String getText() {
        return text;
    }

    String[] getPathText() {
        return pathText;
    }

    public String getNamePic() {
        return namePic;
    }

    public int getPositionPicture() {
        return positionPicture;
    }

    public String getNameFilePic() {
        return nameFilePic;
    }

    public void setNameFilePic(String nameFilePic) {
        this.nameFilePic = nameFilePic;
    }
}
