SELECT p.pers_id, p.updt_seq_num, e.enc_id, e.updt_seq_num
FROM w_person p, w_encounter e
WHERE e.pers_id = p.pers_id
