// Stand-in for the marketplace API server (the real one can't be had here); used by the tests and
// the start command. One endpoint: registered with ApiServer.route("path", handler).
package apiserver;

@FunctionalInterface
public interface Handler {
    Reply handle(Req req) throws Exception;
}
