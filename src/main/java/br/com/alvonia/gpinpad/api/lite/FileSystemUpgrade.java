/*
 * Uploads files to a device over a Connection with the FS commands: for each file FS01 gives the
 * name and chunk count, FS02 carries the content and FS03 a SHA-256 of it, and one FS04 with a
 * fixed name follows all files. Files of 1500 bytes or more go as mode "1" chunks of at most 1500
 * bytes, smaller ones as one mode "0" FS02. An IOException on one file is printed and the next
 * file is tried.
 */
package br.com.alvonia.gpinpad.api.lite;

import br.com.alvonia.gpinpad.api.lite.abecs.Connection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileSystemUpgrade {

    private Connection connection;
    private File files[];

    /**
     * Stores both arguments for run and does the whole upgrade on the caller's thread.
     */
    public void upgrade(File files[], Connection connection) {
        this.files = files;
        this.connection = connection;

        this.run();
    }

    public void run() {

        for (File file : files) {
            try {

                // One stream per file, read in order, so each read picks up where the last chunk
                // ended.
                FileInputStream fis = new FileInputStream(file);
                // The chunks FS02 sends: 3200 bytes give 3, 3000 give 2, and files of 1 to 1499
                // bytes, sent whole, give 1.
                int chunkCount = (int) Math.ceil((double) file.length() / 1500);
                System.out.println("count  +++ " + chunkCount);
                new FS01("1", String.format("%04d", chunkCount), file.getName()).send(connection);

                // Exactly 1500 bytes takes this branch: one 1500-byte chunk, then size 0 stops the
                // loop.
                if(file.length() >= 1500){
                    int resto = (int) file.length();
                    int i = 0, size;
                    do{
                        // For 3200 bytes the sizes are 1500, 1500 and 200, then -1300 stops the
                        // loop. An exact multiple such as 3000 stops at size 0, which is not sent.
                        size = resto - (i * 1500);

                        if (size > 1500){
                            size = 1500;
                        }
                        if (size <= 0){
                            System.out.println("Parando");
                            break;
                        }

                        byte [] dataBytes = new byte[size];
                        fis.read(dataBytes);

                        // The size goes as four digits, such as "1500", or "0200" for the last
                        // chunk of a 3200-byte file.
                        new FS02("1", String.format("%04d", size), dataBytes).send(connection);
                        System.out.println("File ++ " + file.getName());

                        i++;
                    } while (size > 0);

                    System.out.println("Calculando HASH");
                    // The hash is taken by reading the file again from its path, not from the
                    // chunks sent.
                    byte[] fileHash = calculateFileHash(file.getPath());
                    new FS03(fileHash).send(connection);
                }else {
                    int size = (int) file.length();
                    byte [] dataBytes = new byte[size];
                    fis.read(dataBytes);

                    // A 0-byte file also lands here: FS01 carries "0000" and this FS02 an empty
                    // chunk with size "0000".
                    new FS02("0", String.format("%04d", size), dataBytes).send(connection);

                    byte[] fileHash = calculateFileHash(file.getPath());
                    new FS03(fileHash).send(connection);
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // Sent once after the loop, even when some files failed.
            new FS04("abecs212.mmci".getBytes()).send(connection);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Throws IOException for a missing file; every Java platform must support SHA-256, so the
     * algorithm lookup does not fail in practice.
     */
    public static byte[] calculateFileHash(String filePath) throws IOException {
        File file = new File(filePath);

        // Verifica se o arquivo existe
        if (!file.exists()) {
            throw new IOException("O arquivo não existe.");
        }

        MessageDigest digest = null;

        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        try (FileInputStream fis = new FileInputStream(file);
             DigestInputStream dis = new DigestInputStream(fis, digest)) {

            // Leitura do arquivo para calcular o hash
            byte[] buffer = new byte[4096];
            // Both reads feed the digest, so every byte is hashed; each pass consumes up to two
            // buffers and prints the second read's count.
            while ((dis.read(buffer) != -1)) {
                System.out.println("Conteudoo  ++ " + dis.read(buffer));
            }

            // Retorna o hash calculado
            return digest.digest();
        }

    }

}
