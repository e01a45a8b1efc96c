SELECT DISTINCT p.pers_id, p.updt_seq_num, e.enc_id, e.updt_seq_num
FROM w_person p, w_encounter e, w_enc_prsnl_reltn r
WHERE e.pers_id = p.pers_id AND r.enc_id = e.enc_id AND r.prsnl_id = ?
