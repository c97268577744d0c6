/*
 * Holds one scanned file's name, preformatted size text, path and a type code.
 */
package tortatec.apps.utils;

public class FileValues {

    public String fileName, fileSize, filePath;
    /**
     * Either MyConstants.TYPE_SYSTEM_CACHE or TYPE_MEDIA_CACHE.
     */
    public int type;

    public FileValues(String mFileName, String mFileSize, String mFilePath, int mType) {
        fileName = mFileName;
        fileSize = mFileSize;
        filePath = mFilePath;
        type = mType;
    }
}
