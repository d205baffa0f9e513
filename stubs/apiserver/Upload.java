// Stand-in for the marketplace API server (the real one can't be had here); used by the tests and
// the start command. A file: an uploaded multipart file part, or one kept by the Store and served at /files/<name>.
package apiserver;

public record Upload(String filename, String contentType, byte[] bytes) {
}
