package genexus.codegen;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Name-based UUIDs after RFC 4122 section 4.3. The same namespace and name always give the same
 * UUID, so the objects of a spec keep their GUIDs when it is imported again.
 */
public final class GuidHelper {
    // Fixed namespaces, one for each kind of GeneXus object the generator names.
    public static final UUID Folder = UUID.fromString("2f01662b-db05-400c-8b7a-f810a3aa8e44");
    public static final UUID Domain = UUID.fromString("5bb6f591-840d-4ed8-a5d8-abd65c56d901");
    public static final UUID SDT = UUID.fromString("cb92495c-73a0-40be-8908-e6fa4ccf79f7");
    public static final UUID SDTLevel = UUID.fromString("4d226794-2b98-4204-bfeb-19c66d0b3a7f");
    public static final UUID Procedure = UUID.fromString("98151d6f-4e08-4ce7-b1cc-e5014f3a1b80");

    private GuidHelper() {}

    /**
     * Hashes the namespace bytes followed by the UTF-8 name: MD5 gives a version 3 UUID, SHA-1
     * (useSha1) a version 5 one.
     */
    public static UUID Create(UUID namespace, String name, boolean useSha1) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(useSha1 ? "SHA-1" : "MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        // ByteBuffer writes big-endian, so the namespace goes in as its 16 bytes in RFC 4122
        // order, most significant half first.
        ByteBuffer ns = ByteBuffer.allocate(16);
        ns.putLong(namespace.getMostSignificantBits());
        ns.putLong(namespace.getLeastSignificantBits());
        digest.update(ns.array());
        byte[] hash = digest.digest(name.getBytes(StandardCharsets.UTF_8));
        // Keeps the low nibble of byte 6 and sets the high nibble to the version, 3 for MD5 or 5
        // for SHA-1.
        hash[6] = (byte) ((hash[6] & 0x0f) | (useSha1 ? 0x50 : 0x30));
        // Sets the top two bits of byte 8 to binary 10, the RFC 4122 variant.
        hash[8] = (byte) ((hash[8] & 0x3f) | 0x80);
        // SHA-1 gives 20 bytes and MD5 gives 16; only the first 16 are read, so the SHA-1 tail is
        // dropped.
        ByteBuffer bytes = ByteBuffer.wrap(hash, 0, 16);
        return new UUID(bytes.getLong(), bytes.getLong());
    }
}
